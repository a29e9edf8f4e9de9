/*
 * Shows the first frame of each video in an ImageView, using its own caches and the same flow as
 * the image loader. display checks a ten-entry LRU map first, then a static soft-reference map
 * shared by every instance. On a miss, it sets a VideoLoadingDrawable and starts a
 * VideoThumbnailTask, whose frame lands in the LRU map. Each display call restarts a 10-second
 * Handler timer, which clears both caches if no further display call arrives in that time. The
 * Handler binds to the constructing thread's looper.
 */
package com.selvomex.gifyformessenger.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class VideoThumbnailLoader {
    /**
     * Static, so every VideoThumbnailLoader reads and clears this same map.
     */
    static final ConcurrentHashMap<String, SoftReference<Bitmap>> softCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(5);
    final HashMap<String, Bitmap> memoryCache;

    private final Handler mHandler;
    private final Runnable clearRunnable;

    static Bitmap decodeVideoFrame(final String path) {
        final MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(path);

            // OPTION_CLOSEST asks for the frame nearest time 0 even if it is not a sync frame; the
            // finally block still runs before this value returns.
            return mmr.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST);
        } catch (Exception ex) {
        } finally {
            // The retriever's native decoder is freed whether or not a frame came back.
            try {
                mmr.release();
            } catch (Exception ex) {
            }
        }

        // Reached only when setting the source or decoding threw.
        return null;
    }

    public VideoThumbnailLoader() {
        memoryCache = new VideoThumbnailCache(this);
        mHandler = new Handler();
        clearRunnable = new VideoCacheClearRunnable(this);
    }

    private Bitmap getCachedBitmap(final String path) {
        Bitmap bitmap;

        synchronized (memoryCache) {
            bitmap = memoryCache.get(path);
            if (bitmap != null) {
                memoryCache.remove(path);
                // Removing and putting again makes this key the most recently used.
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
                // A reference whose bitmap was collected is removed, so a later lookup goes
                // straight to decoding.
                softCache.remove(path);
            }
        }

        return null;
    }

    private static VideoThumbnailTask getLoadingTask(final ImageView iv) {
        if (iv != null) {
            Drawable drawable = iv.getDrawable();
            if (drawable instanceof VideoLoadingDrawable) {
                return ((VideoLoadingDrawable) drawable).getTask();
            }
        }
        return null;
    }

    private static boolean cancelStaleLoad(final String pendingPath, final ImageView iv) {
        final VideoThumbnailTask loadingTask = getLoadingTask(iv);
        if (loadingTask != null) {
            String path = loadingTask.path;
            // A task for another video, or one whose path is still null because it has not
            // started, is cancelled; a running task for the same video makes this return false, so
            // no second decode begins.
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
                VideoThumbnailTask task = new VideoThumbnailTask(this, iv);
                VideoLoadingDrawable drawable = new VideoLoadingDrawable(task);
                iv.setImageDrawable(drawable);
                task.execute(path);
            }
        } else {
            // On a hit, a pending decode for another video is cancelled before the cached frame is
            // shown.
            cancelStaleLoad(path, iv);
            iv.setImageBitmap(bmp);
        }
    }
}
