/*
 * Posted by VideoThumbnailLoader's Handler to empty that loader's two video-frame caches once its
 * idle delay runs out.
 */
package com.selvomex.gifyformessenger.util;

final class VideoCacheClearRunnable implements Runnable {
    final VideoThumbnailLoader loader;

    VideoCacheClearRunnable(VideoThumbnailLoader videoThumbnailLoader) {
        loader = videoThumbnailLoader;
    }

    @Override
    public final void run() {
        loader.clearCache();
    }
}
