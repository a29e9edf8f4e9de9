/*
 * Removes a _1X.mp4 video together with its _3X.mp4 copy and _IMG.jpg thumbnail; the result of
 * each delete is ignored, so missing files are no error.
 */
package com.selvomex.gifyformessenger.util;

import java.io.File;

final class FileDeleter implements Runnable {
    private final String mPath;

    FileDeleter(final String path) {
        mPath = path;
    }

    @Override
    public final void run() {
        File videoFile = new File(mPath);
        File tripledFile = new File(mPath.replace("_1X.mp4", "_3X.mp4"));
        File thumbnailFile = new File(mPath.replace("_1X.mp4", "_IMG.jpg"));

        videoFile.delete();
        tripledFile.delete();
        thumbnailFile.delete();
    }
}
