/*
 * Handles the delete button on the clip screen. The clip to delete comes from
 * GifyActivity.videoFile.
 */
package com.selvomex.gifyformessenger;

import android.view.View;

import com.selvomex.gifyformessenger.util.MediaFiles;

/**
 * Deletes the shown clip with its tripled copy and thumbnail, and goes back to the camera.
 */
final class DeleteClickListener implements View.OnClickListener {
    final GifyActivity activity;

    DeleteClickListener(GifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        // videoFile is set here. The delete button only becomes visible through showClip, which
        // assigns videoFile first.
        MediaFiles.deleteAll(activity.videoFile.getAbsolutePath());
        activity.showCamera();
    }
}
