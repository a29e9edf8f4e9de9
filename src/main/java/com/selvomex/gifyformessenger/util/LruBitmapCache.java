/*
 * Holds ThumbnailLoader's strongly referenced bitmaps in access order, set by the true flag, so
 * each get or put moves a key to the end. The eldest entry is therefore the least recently used,
 * and an insert that makes eleven entries evicts it.
 */
package com.selvomex.gifyformessenger.util;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

final class LruBitmapCache extends LinkedHashMap<String, Bitmap> {
    final ThumbnailLoader loader;

    LruBitmapCache(ThumbnailLoader thumbnailLoader) {
        super(5, 0.75F, true);
        loader = thumbnailLoader;
    }

    // Entries beyond ten move to the soft-reference cache
    @Override
    protected final boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
        if (size() > 10) {
            ThumbnailLoader.softCache.put(eldest.getKey(), new SoftReference<Bitmap>(eldest.getValue()));
            return true;
        } else {
            return false;
        }
    }
}
