/*
 * A black placeholder an ImageView shows while a ThumbnailLoadTask runs; the task is held weakly,
 * so getTask returns null once the task is collected.
 */
package com.selvomex.gifyformessenger.util;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import java.lang.ref.WeakReference;

final class LoadingDrawable extends ColorDrawable {
    private final WeakReference<ThumbnailLoadTask> task;

    public LoadingDrawable(final ThumbnailLoadTask t) {
        super(Color.BLACK);
        task = new WeakReference<ThumbnailLoadTask>(t);
    }

    public final ThumbnailLoadTask getTask() {
        return task.get();
    }
}
