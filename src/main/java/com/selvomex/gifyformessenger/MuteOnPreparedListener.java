/*
 * Silences a MediaPlayer once it is prepared by setting its left and right volumes to zero, so the
 * video plays without sound.
 */
package com.selvomex.gifyformessenger;

import android.media.MediaPlayer;

final class MuteOnPreparedListener
        implements MediaPlayer.OnPreparedListener {
    final GifyActivity activity;

    MuteOnPreparedListener(GifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPrepared(final MediaPlayer mp) {
        // Mute
        mp.setVolume(0.0f, 0.0f);
    }
}
