/*
 * Decodes one image file off the UI thread for ThumbnailLoader. Back on the UI thread, it caches
 * the bitmap under its path and shows it, but only if the ImageView still carries this task's
 * LoadingDrawable. A failed decode caches nothing.
 */
package com.selvomex.gifyformessenger.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

final class ThumbnailLoadTask extends AsyncTask<String, Void, Bitmap> {
    final ThumbnailLoader loader;
    String path;
    private final WeakReference<ImageView> imageRef;

    public ThumbnailLoadTask(ThumbnailLoader thumbnailLoader, ImageView iv) {
        loader = thumbnailLoader;
        imageRef = new WeakReference<ImageView>(iv);
    }

    @Override
    protected final Bitmap doInBackground(String... params) {
        // The path is set only once the task runs, so until then cancelStaleLoad sees null and
        // cancels the task.
        path = params[0];
        return ThumbnailLoader.decodeFile(path);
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
            final ThumbnailLoadTask loadTask = (iv != null) ? ((iv.getDrawable() instanceof LoadingDrawable) ? ((LoadingDrawable) iv.getDrawable()).getTask() : null) : null;
            // A view since handed to another load holds a different task, so this late result does
            // not overwrite it.
            if (this == loadTask)
                iv.setImageBitmap(bmp);
        }
    }
}
