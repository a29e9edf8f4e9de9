/*
 * Keeps VideoThumbnailLoader's strongly held frames in access order, so reads and writes move a
 * key to the end. Once an insert makes eleven entries, the least recently used one is pushed into
 * the loader's static soft-reference map.
 */
package com.selvomex.gifyformessenger.util;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

final class VideoThumbnailCache extends LinkedHashMap<String, Bitmap> {
    final VideoThumbnailLoader loader;

    VideoThumbnailCache(VideoThumbnailLoader videoThumbnailLoader) {
        super(5, 0.75F, true);
        loader = videoThumbnailLoader;
    }

    // Entries beyond ten move to the soft-reference cache
    @Override
    protected final boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
        if (size() > 10) {
            VideoThumbnailLoader.softCache.put(eldest.getKey(), new SoftReference<Bitmap>(eldest.getValue()));
            return true;
        } else {
            return false;
        }
    }
}
