/*
 * Writes a JPEG thumbnail for a video from a camera preview frame on an AsyncTask background
 * thread. The YuvImage is compressed to JPEG in memory and decoded to a Bitmap. That Bitmap is
 * then rotated by the display orientation CameraRotation gives for the camera id, and saved under
 * a file lock as the file MediaFiles.getThumbnailFile names. If that thumbnail already exists,
 * nothing is done; any exception is swallowed, and the task returns null.
 */
package com.selvomex.gifyformessenger.task;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.AsyncTask;

import com.selvomex.gifyformessenger.util.CameraRotation;
import com.selvomex.gifyformessenger.util.MediaFiles;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.channels.FileLock;

public final class YuvConvertTask extends AsyncTask {
    private Activity activity;
    private File file;
    private YuvImage image;
    private int cameraId;
    private int width;
    private int height;

    public YuvConvertTask(Activity a, YuvImage i, File f, int w, int h, int id) {
        activity = a;
        image = i;
        file = f;
        width = w;
        height = h;
        cameraId = id;
    }

    private Void convertAndSave() {
        File thumbnailFile = MediaFiles.getThumbnailFile(file);
        if (!thumbnailFile.exists()) {
            FileLock lock = null;
            FileOutputStream fos = null;
            ByteArrayOutputStream baos = null;

            try {
                baos = new ByteArrayOutputStream();
                // The crop runs from the top-left corner across width by height, at JPEG quality
                // 100.
                image.compressToJpeg(new Rect(0, 0, width, height), 100, baos);

                byte[] imageBytes = baos.toByteArray();
                Bitmap bmp = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);

                Matrix m = new Matrix();
                // The display orientation is looked up for this camera id.
                m.postRotate(CameraRotation.getCameraDisplayOrientation(activity, cameraId));
                // The matrix turns the whole frame with filtering; at 90 or 270 degrees a 640x480
                // frame comes out 480x640.
                bmp = Bitmap.createBitmap(bmp, 0, 0, width, height, m, true);

                fos = new FileOutputStream(thumbnailFile);
                // The exclusive lock blocks until granted, so another writer that locks the same
                // file, such as FrameExtractTask, waits its turn.
                lock = fos.getChannel().lock();
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            } catch (Exception e) {
            } finally {
                try {
                    // The lock is released before the stream that owns its channel is closed.
                    if (baos != null) {
                        baos.close();
                    }
                    if (lock != null) {
                        lock.release();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                } catch (Exception e) {
                }
            }
        }

        return null;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return convertAndSave();
    }
}
