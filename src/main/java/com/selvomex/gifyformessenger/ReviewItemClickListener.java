/*
 * Answers a tap in the review list by returning the tapped video's absolute path as the
 * "selected_video" extra with RESULT_OK, then closing the activity.
 */
package com.selvomex.gifyformessenger;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class ReviewItemClickListener
        implements AdapterView.OnItemClickListener {
    final ReviewActivity activity;

    ReviewItemClickListener(ReviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view, int position, final long row) {
        final Intent data = new Intent();
        // The list position indexes videoFiles directly, just as the adapter's rows do.
        data.putExtra("selected_video", activity.videoFiles[position].getAbsolutePath());
        activity.setResult(Activity.RESULT_OK, data);
        // All right, finish the activity
        activity.finish();
    }
}
