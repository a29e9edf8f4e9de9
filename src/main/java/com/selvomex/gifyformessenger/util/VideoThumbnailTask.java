/*
 * Pulls a video's first frame off the UI thread for VideoThumbnailLoader. Back on the UI thread,
 * it stores the frame in the loader's LRU map under its path and sets it on the ImageView,
 * provided the view's VideoLoadingDrawable still points at this task. The view is held weakly, so
 * a view that is gone by then is skipped.
 */
package com.selvomex.gifyformessenger.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

final class VideoThumbnailTask extends AsyncTask<String, Void, Bitmap> {
    final VideoThumbnailLoader loader;
    String path;
    private final WeakReference<ImageView> imageRef;

    public VideoThumbnailTask(VideoThumbnailLoader videoThumbnailLoader, ImageView iv) {
        loader = videoThumbnailLoader;
        imageRef = new WeakReference<ImageView>(iv);
    }

    @Override
    protected final Bitmap doInBackground(String... params) {
        // The path stays null until the task runs, and cancelStaleLoad cancels any task whose path
        // is null.
        path = params[0];
        return VideoThumbnailLoader.decodeVideoFrame(path);
    }

    @Override
    protected final void onPostExecute(Bitmap bmp) {
        if (isCancelled()) {
            bmp = null;
        }

        if (bmp != null) {
            synchronized (loader.memoryCache) {
                loader.memoryCache.put(path, bmp);
            }
        }

        if (imageRef != null) {
            final ImageView iv = imageRef.get();
            final VideoThumbnailTask loadTask = (iv != null) ? ((iv.getDrawable() instanceof VideoLoadingDrawable) ? ((VideoLoadingDrawable) iv.getDrawable()).getTask() : null) : null;
            // A view reused for another video carries a different task, so the frame is cached but
            // not shown here.
            if (this == loadTask)
                iv.setImageBitmap(bmp);
        }
    }
}
