/*
 * Handles the gallery button. It starts ReviewActivity for a result, so the picked path comes back
 * to GifyActivity.
 */
package com.selvomex.gifyformessenger;

import android.content.Intent;
import android.view.View;

/**
 * Opens the gallery. The clip picked there comes back to GifyActivity.onActivityResult.
 */
final class GalleryClickListener implements View.OnClickListener {
    final GifyActivity activity;

    GalleryClickListener(GifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        // onActivityResult never checks request code 0. It only reacts to RESULT_OK.
        activity.startActivityForResult(new Intent(activity, ReviewActivity.class), 0);
    }
}
