/*
 * Pins CameraRotation.getCameraDisplayOrientation for a back camera mounted at 90 and a front
 * camera at 270 across three display rotations. A front camera adds the display degrees and
 * mirrors the result, while a back camera subtracts them, so the two agree at every rotation here.
 */
package com.selvomex.gifyformessenger.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDisplay;

@RunWith(RobolectricTestRunner.class)
public class CameraRotationTest {
    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    @Test
    public void frontAddsAndMirrorsAndBackSubtractsTheDisplayRotation() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // ROTATION_0: back gives 90 - 0 = 90. Front gives 270 + 0 = 270, mirrored to 360 - 270 =
        // 90.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_0);
        assertEquals(90, CameraRotation.getCameraDisplayOrientation(activity, 0));
        assertEquals(90, CameraRotation.getCameraDisplayOrientation(activity, 1));

        // ROTATION_90: back gives 90 - 90 = 0. Front gives (270 + 90) % 360 = 0, mirrored to (360
        // - 0) % 360 = 0.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        assertEquals(0, CameraRotation.getCameraDisplayOrientation(activity, 0));
        assertEquals(0, CameraRotation.getCameraDisplayOrientation(activity, 1));

        // ROTATION_270: back gives (90 - 270 + 360) % 360 = 180. Front gives (270 + 270) % 360 =
        // 180, mirrored to 360 - 180 = 180.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_270);
        assertEquals(180, CameraRotation.getCameraDisplayOrientation(activity, 0));
        assertEquals(180, CameraRotation.getCameraDisplayOrientation(activity, 1));
    }
}
