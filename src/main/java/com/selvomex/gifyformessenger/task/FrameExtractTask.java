package com.selvomex.gifyformessenger.task;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import com.selvomex.gifyformessenger.util.MediaFiles;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.channels.FileLock;

/**
 * Writes the video's first frame as a JPEG thumbnail beside it. Nothing happens if the thumbnail
 * already exists.
 */
public final class FrameExtractTask extends AsyncTask {
    private File file;

    public FrameExtractTask(File f) {
        file = f;
    }

    private Void extractFrame() {
        File thumbnailFile = MediaFiles.getThumbnailFile(file);

        if (!thumbnailFile.exists()) {
            FileLock lock = null;
            FileOutputStream fos = null;
            MediaMetadataRetriever mmr = null;

            try {
                mmr = new MediaMetadataRetriever();
                mmr.setDataSource(file.getAbsolutePath());
                // With OPTION_CLOSEST at time 0, the retriever returns the exact first frame
                // rather than the nearest sync frame.
                final Bitmap bmp = mmr.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST);

                fos = new FileOutputStream(thumbnailFile);
                // YuvConvertTask takes the same exclusive lock before it writes this thumbnail
                // file.
                lock = fos.getChannel().lock();
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            } catch (Exception e) {
                // A thumbnail file begun without a frame is removed, so a later run makes it again.
                if (fos != null) {
                    thumbnailFile.delete();
                }
            } finally {
                // Every failure is swallowed. The task always returns null, the lock is released
                // before the stream closes, and the retriever is released last.
                try {
                    if (lock != null) {
                        lock.release();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                    if (mmr != null) {
                        mmr.release();
                    }
                } catch (Exception e) {
                }
            }
        }

        return null;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return extractFrame();
    }
}
