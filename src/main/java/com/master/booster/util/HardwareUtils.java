/*
 * Finds camera ids by the way a camera faces and describes one camera's largest picture size
 * through the android.hardware.Camera API. The id getters scan every camera on each call and
 * return -1 when none faces that way. getCameraInfo opens the camera it is given and releases it
 * before returning on every path. An id of -1 passed to it makes the open fail and gives "".
 */
package com.master.booster.util;

import android.hardware.Camera;

import java.util.Locale;

/** The device's cameras (android.hardware.Camera). */
public class HardwareUtils {

    public static int getBackCameraId() {
        return cameraFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    public static int getFrontCameraId() {
        return cameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    /** The largest picture size of a camera, as "12.0 MP (4000x3000)"; "" when it cannot be opened. */
    public static String getCameraInfo(int cameraId) {
        Camera camera = null;
        try {
            camera = Camera.open(cameraId);
            Camera.Size best = null;
            for (Camera.Size size : camera.getParameters().getSupportedPictureSizes()) {
                // Compares by pixel count, and the strict > keeps the earlier size when two sizes
                // tie.
                if (best == null || size.width * size.height > best.width * best.height) {
                    best = size;
                }
            }
            if (best == null) {
                return "";
            }
            // 4000x3000 is 12,000,000 pixels, divided by 1,000,000 gives "12.0 MP (4000x3000)";
            // Locale.ENGLISH keeps '.' as the decimal point.
            return String.format(Locale.ENGLISH, "%.1f MP (%dx%d)", best.width * best.height / 1000000f,
                    best.width, best.height);
        } catch (RuntimeException e) {
            // in use by another app, or no such camera
            return "";
        } finally {
            if (camera != null) {
                // Runs in finally, so the camera is freed after a result, after the early "" and
                // after an exception.
                camera.release();
            }
        }
    }

    /** The id of the first camera facing that way, -1 when there is none. */
    private static int cameraFacing(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // One CameraInfo is reused, and getCameraInfo overwrites it for each id.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }
}
