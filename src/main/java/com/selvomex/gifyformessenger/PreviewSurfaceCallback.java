/*
 * Keeps GifyActivity.surfaceCreated in step with the preview surface and starts or stops the
 * camera preview with it. This callback and onResume can arrive in either order.
 */
package com.selvomex.gifyformessenger;

import android.view.SurfaceHolder;

/**
 * Starts the camera preview when its surface is created and stops it when the surface goes.
 */
final class PreviewSurfaceCallback implements SurfaceHolder.Callback {
    final GifyActivity activity;

    PreviewSurfaceCallback(GifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void surfaceCreated(final SurfaceHolder holder) {
        activity.surfaceCreated = true;
        // Does nothing if the camera is not open yet; onResume starts the preview then.
        activity.startPreview();
    }

    @Override
    public final void surfaceChanged(final SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public final void surfaceDestroyed(final SurfaceHolder holder) {
        activity.surfaceCreated = false;
        // Null while paused, because onPause releases the camera.
        if (activity.camera != null) {
            activity.camera.stopPreview();
        }
    }
}
