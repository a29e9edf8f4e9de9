/*
 * Boots GifyActivity with a default camera 0 and mounted storage, and lets the main looper settle.
 * It then draws the window's decor view into a bitmap and writes it out as a PNG for viewing.
 * Nothing is asserted, so the run fails only if startup or the file write throws.
 */
package com.selvomex.gifyformessenger;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;

/**
 * Starts the app as Android would: the host registers camera 0 and mounts storage, then launches
 * GifyActivity and saves its screen as target/gify.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifyStart {
    @Test
    public void start() throws Exception {
        // A default CameraInfo is enough, because onResume only needs camera 0 to exist.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        GifyActivity activity = Robolectric.buildActivity(GifyActivity.class).setup().get();
        // Runs posted layout work so the decor view has a size before it is drawn.
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        // Sized from the laid-out decor view. A zero width or height would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/gify.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("target/gify.png");
    }
}
