/*
 * When a MediaPlayer reports completion, it calls start on the activity's videoView again, so the
 * video keeps playing in a loop.
 */
package com.selvomex.gifyformessenger;

import android.media.MediaPlayer;

final class ReplayOnCompletionListener
        implements MediaPlayer.OnCompletionListener {
    final GifyActivity activity;

    ReplayOnCompletionListener(GifyActivity activity) {
        this.activity = activity;
    }

    // Replay
    @Override
    public final void onCompletion(final MediaPlayer mp) {
        activity.videoView.start();
    }
}
