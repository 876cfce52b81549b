/*
 * Owns one android.hardware.Camera and readies it for video recording. The constructor takes the
 * camera id from the DEFAULT_CAMERA preference, falling back to the first back-facing camera, and
 * saves the id back. Callers open the camera, then call configureRecording. That method stops any
 * preview, sets the display orientation, picks a CamcorderProfile, applies the focus, preview size
 * and frame-rate parameters, and restarts the preview on the given surface. The chosen profile and
 * orientation are kept for the recorder.
 */
package com.pridalor.nativ.video;

import android.annotation.TargetApi;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.view.SurfaceHolder;

import com.pixplicity.easyprefs.library.Prefs;
import com.pridalor.nativ.common.logging.AppLogger;
import com.pridalor.nativ.framework.session.AppSettings;
import com.pridalor.nativ.framework.session.UploadTags;

import java.io.IOException;
import java.util.List;

public class CameraController {
    private Camera camera;
    private CamcorderProfile profile;
    private boolean previewing = false;
    /**
     * Holds the raw value from CameraHelper.setCameraDisplayOrientation; getDisplayOrientation
     * adds 180 to it for cameras that are not back-facing.
     */
    private int displayOrientation;

    private int cameraCount = 0;
    private int cameraId = 0;

    public CameraController() {
        int defaultCamera = CameraHelper.getBackCameraId();
        cameraCount = CameraHelper.getCameraCount();
        // A saved id wins over the back camera, and writing it back makes sure the preference
        // exists from the first run on.
        cameraId = Prefs.getInt("DEFAULT_CAMERA", defaultCamera);
        Prefs.putInt("DEFAULT_CAMERA", cameraId);
    }

    public void openCamera() {
        // A device can't be opened twice, so any camera held now is released before the chosen id
        // is opened.
        if (camera != null)
            releaseCamera();

        camera = Camera.open(cameraId);
    }

    public void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    public void switchCamera() {
        stopPreview();
        // Takes the first back-facing camera other than the current one, or id 0 if there is none;
        // with back camera 0 and front camera 1, both 0 and 1 switch to 0.
        cameraId = CameraHelper.getBackCameraIdExcept(cameraId);
        Prefs.putInt("DEFAULT_CAMERA", cameraId);
        openCamera();
    }

    /**
     * Requires openCamera to have run first: every step below dereferences camera, and
     * selectProfile must fill profile before its audio fields are overwritten.
     */
    public void configureRecording(final SurfaceHolder holder, Camera.Size desiredResolution, final int rotation) {
        stopPreview();

        displayOrientation = CameraHelper.setCameraDisplayOrientation(cameraId, camera, rotation);
        selectProfile(camera, desiredResolution);

        profile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
        profile.audioCodec = MediaRecorder.AudioEncoder.AAC;
        profile.audioSampleRate = 44100;
        profile.audioChannels = 1;
        profile.audioBitRate = 96000;

        Camera.Parameters params = camera.getParameters();
        if (AppSettings.getInstance().isAutoFocusEnabled())
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);

        // The preview runs at the profile's frame size, so what is shown matches the size
        // VideoRecorder records.
        params.setPreviewSize(profile.videoFrameWidth, profile.videoFrameHeight);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            params.setRecordingHint(true);

        // Ranges are in thousandths of a frame per second. The range closest to 30000-30000 by
        // summed distance wins: [15000,30000] scores 15000 and [30000,30000] scores 0. Ties keep
        // the earlier range.
        List<int[]> fps = camera.getParameters().getSupportedPreviewFpsRange();

        int actualDiff = Integer.MAX_VALUE;
        int stop = 0, start = 0;

        int desiredStart = 30 * 1000;
        int desiredStop = 30 * 1000;
        for (int r = 0; r < fps.size(); r++) {
            AppLogger.debug("CAMERA_FPS", " " + r + " " + (fps.get(r))[0] + " - " + fps.get(r)[1]);

            int diff = Math.abs(desiredStart - fps.get(r)[0]) + Math.abs(desiredStop - fps.get(r)[1]);
            if (diff < actualDiff) {
                start = (fps.get(r))[0];
                stop = (fps.get(r))[1];
                actualDiff = diff;
            }
        }

        // start stays 0 when the list is empty or the best range starts at 0, and in that case the
        // device's default range is kept.
        if (start != 0)//started found
            params.setPreviewFpsRange(start, stop);

        params.set("cam_mode", 1);

        camera.setParameters(params);

        // The preview is started only once the surface is attached; if attaching fails, it stays
        // stopped.
        if (setPreviewDisplay(holder))
            startPreview();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void selectProfile(Camera camera, Camera.Size maxSize) {
        List<Camera.Size> sizes = camera.getParameters().getSupportedVideoSizes();
        if (sizes == null)
            sizes = camera.getParameters().getSupportedPreviewSizes();

        if (sizes != null)
            for (Camera.Size sz : sizes)
                AppLogger.debug("CAMERA_TAG", "SUPPORTED SIZE " + sz.width + " , " + sz.height);

        //allow only these video formats
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            //default
            AppLogger.debug("CAMERA_TAG", "ADNROID 2 - WONT HAPPEN...");
            profile = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
        } else if (CamcorderProfile.hasProfile(getCameraId(), CamcorderProfile.QUALITY_720P) && (maxSize == null || (maxSize.height >= 720))) {
            AppLogger.debug("CAMERA_TAG", "SELECTED 720P");
            profile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
        } else if (CamcorderProfile.hasProfile(getCameraId(), CamcorderProfile.QUALITY_480P) && (maxSize == null || (maxSize.height >= 480))) {
            AppLogger.debug("CAMERA_TAG", "SELECTED 480P");
            profile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
        } else if (CamcorderProfile.hasProfile(getCameraId(), CamcorderProfile.QUALITY_LOW)) {
            AppLogger.debug("CAMERA_TAG", "SELECTED Q_LOW");
            profile = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
        } else {
            AppLogger.debug("CAMERA_TAG", "SELECT FIRST IN LIST RES");
            profile = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
            // In this last branch, the low profile's frame size is replaced by the first size the
            // camera lists.
            if (sizes != null) {
                profile.videoFrameWidth = sizes.get(0).width;
                profile.videoFrameHeight = sizes.get(0).height;
            }
        }
    }

    /**
     * Returns false after logging an IOException, so configureRecording skips starting the
     * preview.
     */
    public boolean setPreviewDisplay(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            return true;
        } catch (IOException e) {
            if (e != null) {
                AppLogger.errorSafe(UploadTags.getCameraTag(), "setDisplay EXCEPTION: " + e.getMessage());
                e.printStackTrace();
            }

            return false;
        }
    }

    public void startPreview() {
        AppLogger.errorSafe(UploadTags.getCameraTag(), "startCameraPreview");
        try {
            camera.startPreview();
            // Set only after startPreview returns, so a failed start leaves previewing false and
            // stopPreview then does nothing.
            previewing = true;
        } catch (RuntimeException e) {
            if (e != null) {
                AppLogger.errorSafe(UploadTags.getCameraTag(), "startCameraPreview EXCEPTION: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    public void stopPreview() {
        if (previewing && camera != null) {
            AppLogger.errorSafe(UploadTags.getCameraTag(), "stopCameraPreview");
            previewing = false;
            camera.stopPreview();
        }
    }

    public Camera getCamera() {
        return camera;
    }

    public CamcorderProfile getProfile() {
        return profile;
    }

    public int getDisplayOrientation() {
        // The sum is not wrapped, so a non-back camera reports 180 to 450; for example, a stored
        // 270 is returned as 450.
        return CameraHelper.isBackCamera(cameraId) ? displayOrientation : displayOrientation + 180;
    }

    public boolean isPreviewing() {
        return previewing;
    }

    public int getCameraId() {
        return cameraId;
    }
}
