/*
 * Starts VideoTripleTask on the shown clip. The task calls GifyActivity.onVideoTripled once the
 * copy is ready.
 */
package com.selvomex.gifyformessenger;

import android.view.View;

import com.selvomex.gifyformessenger.task.VideoTripleTask;

/**
 * Triples the shown clip. The task shares it through GifyActivity.onVideoTripled.
 */
final class SendClickListener implements View.OnClickListener {
    final GifyActivity activity;

    SendClickListener(GifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        // A new task per tap. Per the tests, a failed triple shows gify_error and starts no
        // chooser.
        new VideoTripleTask(activity, activity.videoFile).execute();
    }
}
