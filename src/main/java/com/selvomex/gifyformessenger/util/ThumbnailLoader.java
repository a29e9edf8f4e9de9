/*
 * Shows image files in ImageViews through a two-level cache, with one background task per view.
 * display tries the ten-entry LRU map of strong references first, then the soft-reference map
 * shared by every loader. On a miss, it puts a LoadingDrawable on the view and starts a
 * ThumbnailLoadTask, which adds the result to the LRU map. Each display call pushes back a
 * 10-second timer, so both caches are cleared after 10 seconds without a display call. The Handler
 * binds to the constructing thread's looper, so the loader must be built on a thread that has one.
 */
package com.selvomex.gifyformessenger.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class ThumbnailLoader {
    /**
     * It is static, so it is shared by all ThumbnailLoader instances, and clearing any one loader
     * empties it for all.
     */
    static final ConcurrentHashMap<String, SoftReference<Bitmap>> softCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(5);
    final HashMap<String, Bitmap> memoryCache;

    private final Handler mHandler;
    private final Runnable clearRunnable;

    static Bitmap decodeFile(String path) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // Full colour at four bytes a pixel; a 360x640 image takes 921,600 bytes.
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(path, opt);
    }

    public ThumbnailLoader() {
        memoryCache = new LruBitmapCache(this);
        mHandler = new Handler();
        clearRunnable = new CacheClearRunnable(this);
    }

    private Bitmap getCachedBitmap(final String path) {
        Bitmap bitmap;

        synchronized (memoryCache) {
            bitmap = memoryCache.get(path);
            if (bitmap != null) {
                // Removing and putting again makes this key the most recently used.
                memoryCache.remove(path);
                memoryCache.put(path, bitmap);
                return bitmap;
            }
        }

        SoftReference<Bitmap> ref = softCache.get(path);
        if (ref != null) {
            bitmap = ref.get();
            if (bitmap != null) {
                return bitmap;
            } else {
                // A reference whose bitmap was collected is dropped, so the map keeps no empty
                // entries.
                softCache.remove(path);
            }
        }

        return null;
    }

    private static ThumbnailLoadTask getLoadingTask(final ImageView iv) {
        if (iv != null) {
            Drawable drawable = iv.getDrawable();
            if (drawable instanceof LoadingDrawable) {
                return ((LoadingDrawable) drawable).getTask();
            }
        }
        return null;
    }

    private static boolean cancelStaleLoad(final String pendingPath, final ImageView iv) {
        final ThumbnailLoadTask loadingTask = getLoadingTask(iv);
        if (loadingTask != null) {
            String path = loadingTask.path;
            // A task for another path, or one not yet started, is cancelled and a new load may
            // begin; a running task for the same path is kept, and false stops a duplicate load.
            if ((path == null) || (!path.equals(pendingPath))) {
                loadingTask.cancel(true);
            } else {
                return false;
            }
        }
        return true;
    }

    public final void clearCache() {
        memoryCache.clear();
        softCache.clear();
    }

    public final void display(final String path, final ImageView iv) {
        mHandler.removeCallbacks(clearRunnable);
        // Calls at 0 s and 4 s leave a single pending clear, due at 14 s.
        mHandler.postDelayed(clearRunnable, 10000L);

        Bitmap bmp = getCachedBitmap(path);
        if (bmp == null) {
            if (path == null) {
                iv.setImageDrawable(null);
                return;
            }
            if (cancelStaleLoad(path, iv)) {
                ThumbnailLoadTask task = new ThumbnailLoadTask(this, iv);
                LoadingDrawable drawable = new LoadingDrawable(task);
                iv.setImageDrawable(drawable);
                task.execute(path);
            }
        } else {
            // On a cache hit, a pending load for a different path is cancelled before the cached
            // bitmap is shown.
            cancelStaleLoad(path, iv);
            iv.setImageBitmap(bmp);
        }
    }
}
