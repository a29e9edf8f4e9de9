/*
 * Lists the saved clips once in onCreate and shows them in a three-column grid. The adapter and
 * the click listener are both given this activity, which holds the list in videoFiles.
 */
package com.selvomex.gifyformessenger;

import android.app.Activity;
import android.os.Bundle;
import android.widget.GridView;

import com.selvomex.gifyformessenger.util.MediaFiles;

import java.io.File;

/**
 * The gallery: every clip in DCIM/Gify in a grid of three columns. A tap returns the clip's path.
 */
public class ReviewActivity extends Activity {
    /**
     * In name order, which is time order for recorded clips, per GalleryRulesTest. Never null once
     * onCreate has run.
     */
    File[] videoFiles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        videoFiles = MediaFiles.listGifyFiles();
        // Storage that is not mounted shows as an empty gallery
        if (videoFiles == null) {
            // An empty array gives a grid with count 0 instead of a null in the adapter.
            videoFiles = new File[0];
        }

        final GridView gridView = new GridView(this);
        gridView.setNumColumns(3);
        gridView.setAdapter(new ReviewThumbnailAdapter(this, this));
        gridView.setOnItemClickListener(new ReviewItemClickListener(this));
        // The grid is the whole content view, which is how the tests find it as the first child of
        // android.R.id.content.
        setContentView(gridView);
    }
}
