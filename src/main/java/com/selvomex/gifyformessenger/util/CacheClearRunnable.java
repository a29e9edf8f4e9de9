/*
 * Lets ThumbnailLoader's Handler post a delayed call that empties both of that loader's bitmap
 * caches.
 */
package com.selvomex.gifyformessenger.util;

final class CacheClearRunnable implements Runnable {
    final ThumbnailLoader loader;

    CacheClearRunnable(ThumbnailLoader thumbnailLoader) {
        loader = thumbnailLoader;
    }

    @Override
    public final void run() {
        loader.clearCache();
    }
}
