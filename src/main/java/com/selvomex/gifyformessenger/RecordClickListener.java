/*
 * Turns a record tap into a single preview-frame callback, so recording starts with a frame in
 * hand for the thumbnail.
 */
package com.selvomex.gifyformessenger;

import android.hardware.Camera;
import android.view.View;

/**
 * Takes the next preview frame for the thumbnail, then starts recording.
 */
final class RecordClickListener
        implements View.OnClickListener, Camera.PreviewCallback {
    final GifyActivity activity;

    RecordClickListener(GifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        // The camera calls onPreviewFrame once with the next frame and then drops this callback.
        activity.camera.setOneShotPreviewCallback(this);
    }

    @Override
    public final void onPreviewFrame(final byte[] data, final Camera camera) {
        // data is one NV21 frame at the current preview size.
        activity.startRecording(data);
    }
}
