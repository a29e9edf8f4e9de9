/*
 * Works out the rotation, from 0 to 359 degrees, that a camera image needs to match the current
 * screen. It combines the sensor's mounted orientation with the display rotation, and handles
 * front and back cameras differently.
 */
package com.selvomex.gifyformessenger.util;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

public final class CameraRotation {
    public static int getCameraDisplayOrientation(Activity activity, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);

        // A rotation value not listed below leaves degrees at 0.
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front preview is mirrored, so the sum is turned back. Front camera example:
            // sensor 270 and display 0 give (360 - (270 + 0) % 360) % 360 = 90.
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {  // back-facing
            // Back camera example: sensor 90 and display 90 give (90 - 90 + 360) % 360 = 0; adding
            // 360 keeps the result from going negative.
            result = (info.orientation - degrees + 360) % 360;
        }

        return result;
    }
}
