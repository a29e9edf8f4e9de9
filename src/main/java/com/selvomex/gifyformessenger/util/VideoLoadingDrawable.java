/*
 * A black placeholder an ImageView shows while a VideoThumbnailTask decodes a frame; the weak
 * reference lets the task be collected, after which getTask returns null.
 */
package com.selvomex.gifyformessenger.util;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import java.lang.ref.WeakReference;

final class VideoLoadingDrawable extends ColorDrawable {
    private final WeakReference<VideoThumbnailTask> task;

    public VideoLoadingDrawable(final VideoThumbnailTask t) {
        super(Color.BLACK);
        task = new WeakReference<VideoThumbnailTask>(t);
    }

    public final VideoThumbnailTask getTask() {
        return task.get();
    }
}
