/*
 * Static queries and settings for the legacy android.hardware.Camera API. The helpers find
 * back-facing camera ids by scanning each camera's CameraInfo and list the video sizes a camera
 * can record. They also compute and apply the display rotation that makes the preview upright for
 * the current screen rotation. Nothing is kept between calls.
 */
package com.pridalor.nativ.video;

import android.annotation.SuppressLint;
import android.hardware.Camera;
import android.os.Build;
import android.view.Surface;

import com.pridalor.nativ.common.logging.AppLogger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CameraHelper {
    public static int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    public static int getBackCameraId() {
        // -1 matches no id, so this returns the first back-facing camera, or 0 when there is none.
        return getBackCameraIdExcept(-1);
    }

    /**
     * Falls back to 0 whenever no back camera qualifies, including when the excluded id is the
     * only back camera or there are no cameras.
     */
    public static int getBackCameraIdExcept(final int exceptId) {
        int count = getCameraCount();
        Camera.CameraInfo ci = new Camera.CameraInfo();
        int id = 0;
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, ci);
            if (ci.facing == Camera.CameraInfo.CAMERA_FACING_BACK && i != exceptId) {
                id = i;
                break;
            }
        }

        return id;
    }

    public static boolean isBackCamera(int cameraId) {
        Camera.CameraInfo ci = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, ci);
        return (ci.facing == Camera.CameraInfo.CAMERA_FACING_BACK);
    }


    @SuppressLint("NewApi")
    public static List<Camera.Size> getSupportedSizes(final Camera camera) {
        if (camera == null)
            return null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && camera.getParameters().getSupportedVideoSizes() != null)
            return camera.getParameters().getSupportedVideoSizes();
        else {
            Set<String> s = new HashSet<>();
            List<Camera.Size> previewSizes = camera.getParameters().getSupportedPreviewSizes();
            for (Camera.Size sp : previewSizes)
                s.add(String.format("%dx%d", sp.width, sp.height));

            Camera.Size[] possibleSizes = new Camera.Size[]{
                    camera.new Size(1920, 1080),//size for full HD
                    camera.new Size(1280, 720),// size for 720p
                    camera.new Size(720, 480), //size for 480p
                    camera.new Size(640, 480), // size for 480
                    camera.new Size(320, 240) // size for lowest 240
            };

            List<Camera.Size> ret = new ArrayList<>(possibleSizes.length);
            for (Camera.Size sz : possibleSizes)
                if (s.contains(String.format("%dx%d", sz.width, sz.height)))
                    ret.add(sz);
            return ret;
        }
    }

    /**
     * Set Camera orientation to fix what happens when you rotate the device
     * screen.
     */
    public static int setCameraDisplayOrientation(final int cameraIndex, Camera camera, int displayRotation) {
        // Converts the screen rotation to degrees and combines it with the sensor orientation. A
        // back camera at 90 with ROTATION_90 gives (90 - 90 + 360) % 360 = 0; a front camera at
        // 270 with ROTATION_0 gives 270, then (360 - 270) % 360 = 90.
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraIndex, cameraInfo);

        int rotated = 0;
        // An unknown rotation value leaves rotated at 0.
        switch (displayRotation) {
            case Surface.ROTATION_0:
                rotated = 0;
                break;
            case Surface.ROTATION_90:
                rotated = 90;
                break;
            case Surface.ROTATION_180:
                rotated = 180;
                break;
            case Surface.ROTATION_270:
                rotated = 270; //same as: 360 - 90
                break;
        }

        int result = 0;
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (cameraInfo.orientation + rotated) % 360;
            result = (360 - result) % 360;  // compensate the mirror
        } else {  // back-facing
            result = (cameraInfo.orientation - rotated + 360) % 360;
        }

        // With a null camera the angle is only computed; a failure to apply it is logged, and the
        // angle is still returned.
        if (camera != null) {
            try {
                camera.setDisplayOrientation(result);
            } catch (RuntimeException e) {
                if (e != null) {
                    AppLogger.errorSafe("CameraHelper", e.getMessage());
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Unlike getBackCameraIdExcept, this counts every back-facing camera instead of stopping at
     * the first one.
     */
    public static int countBackCameras() {
        int found = 0;
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
                found++;
        }

        return found;
    }
}
