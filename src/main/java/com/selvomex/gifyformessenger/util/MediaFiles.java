package com.selvomex.gifyformessenger.util;

import android.os.Environment;

import java.io.File;
import java.util.Arrays;

public final class MediaFiles {
    public static File getThumbnailFile(File videoFile) {
        // If the name lacks "_1X.mp4", the returned file is the video file itself.
        return new File(videoFile.getAbsolutePath().replace("_1X.mp4", "_IMG.jpg"));
    }

    public static void deleteAll(String videoFilePath) {
        new FileDeleter(videoFilePath).run();
    }

    /**
     * Returns the _1X.mp4 files in DCIM/Gify, creating the folder if needed. Returns null when
     * storage is not mounted or the folder cannot be made or listed.
     */
    public static File[] listGifyFiles() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            final File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Gify");
            if (folder.exists() || folder.mkdirs()) {
                File[] fList = folder.listFiles(new GifyFileFilter());
                // Files are sorted by their abstract path names. A folder that cannot be listed
                // gives null.
                if (fList != null) {
                    Arrays.sort(fList);
                }
                return fList;
            }
        }

        return null;
    }
}
