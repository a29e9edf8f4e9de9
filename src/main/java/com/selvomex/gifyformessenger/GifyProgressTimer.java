/*
 * Animates a GifyActivity's progress bar from 0 to 360 over 5.8 seconds, ticking every 30 ms, then
 * fills it and calls GifyActivity.onProgressFinished.
 */
package com.selvomex.gifyformessenger;

import android.os.CountDownTimer;

final class GifyProgressTimer extends CountDownTimer {
    final GifyActivity activity;

    GifyProgressTimer(GifyActivity activity) {
        super(5800L, 30L);
        this.activity = activity;
    }

    @Override
    public final void onFinish() {
        activity.progressBar.setProgress(360);
        GifyActivity.onProgressFinished(activity);
    }

    // Maps the elapsed time onto a 0..360 progress value
    @Override
    public final void onTick(final long millisUntilFinished) {
        // With 2900 ms left: (5800 - 2900) * 360 / 5800 = 180, the halfway mark.
        activity.progressBar.setProgress((5800 - (int) millisUntilFinished) * 360 / 5800);
    }
}
