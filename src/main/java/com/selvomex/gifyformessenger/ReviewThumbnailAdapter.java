/*
 * Supplies one ImageView per entry of activity.videoFiles to an AbsListView, each sized to a third
 * of the screen in width and height. If an _IMG.jpg thumbnail sits beside the video,
 * ThumbnailLoader decodes and shows it; otherwise VideoThumbnailLoader pulls the first frame from
 * the video itself. Both loaders fill the view asynchronously and cancel a stale load when a
 * recycled view is reused for another file.
 */
package com.selvomex.gifyformessenger;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.selvomex.gifyformessenger.util.MediaFiles;
import com.selvomex.gifyformessenger.util.ThumbnailLoader;
import com.selvomex.gifyformessenger.util.VideoThumbnailLoader;

final class ReviewThumbnailAdapter extends BaseAdapter {
    final ReviewActivity activity;
    private Context context;

    private ThumbnailLoader thumbnailLoader;
    private VideoThumbnailLoader videoThumbnailLoader;

    public ReviewThumbnailAdapter(final ReviewActivity activity, final Context c) {
        this.activity = activity;

        context = c;
        thumbnailLoader = new ThumbnailLoader();
        videoThumbnailLoader = new VideoThumbnailLoader();
    }

    @Override
    public final int getCount() {
        // The count is read from videoFiles on every call, so the array must exist while the
        // adapter is attached.
        return activity.videoFiles.length;
    }

    @Override
    public final Object getItem(int position) {
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;

        if (convertView == null) {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            imageView = new ImageView(context);
            // Cells are a third of the display each way; a 1080x1920 screen gives 360x640 cells,
            // cropped to fill.
            imageView.setLayoutParams(new AbsListView.LayoutParams(metrics.widthPixels / 3, metrics.heightPixels / 3));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            imageView = (ImageView) convertView;
        }

        // A position past the array leaves the view as it was, showing whatever it last held.
        if (position < activity.videoFiles.length) {
            if (MediaFiles.getThumbnailFile(activity.videoFiles[position]).exists()) {
                // The loaded path is the video path with _1X.mp4 replaced by _IMG.jpg, the same
                // file that getThumbnailFile just checked.
                thumbnailLoader.display(activity.videoFiles[position].getAbsolutePath().replace("_1X.mp4", "_IMG.jpg"), imageView);
            } else {
                videoThumbnailLoader.display(activity.videoFiles[position].getAbsolutePath(), imageView);
            }
        }

        return imageView;
    }
}
