/*
 * Records camera video as a run of separate files. The surface callbacks open the camera and clear
 * cameraReady. startRecording waits on this object's monitor until openCamera or release calls
 * notifyAll, sets up the profile if needed and starts a VideoRecorder. A main-looper Runnable
 * polls the output file, reports progress and ends the file at its limit. State is guarded by this
 * object's lock, and onStopped and onSizeChanged are called outside it.
 */
package com.pridalor.nativ.video;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import com.pridalor.nativ.common.logging.AppLogger;
import com.pridalor.nativ.framework.session.UploadTags;

import java.io.File;

/**
 * Records the camera of a CameraController into one file at a time through a VideoRecorder. The
 * camera opens once the preview surface exists. A file ends when it reaches MAX_DURATION_MS or
 * MAX_FILE_SIZE, and the listener's onStopped then starts the next one. While a file is written its
 * size is polled every POLL_INTERVAL_MS and each change goes to onSizeChanged.
 */
public class CameraRecorder implements SurfaceHolder.Callback {
    private static final long MAX_DURATION_MS = 30 * 1000;
    /**
     * 50 MiB, that is 52,428,800 bytes; a file that reaches it ends even before MAX_DURATION_MS.
     */
    private static final long MAX_FILE_SIZE = 50L * 1024 * 1024;
    /**
     * Limits are checked only on each poll, so a file can overrun either limit by up to about one
     * interval.
     */
    private static final long POLL_INTERVAL_MS = 1000;
    /**
     * How long startRecording waits for the surface and the camera, as a start can be asked for
     * before the preview surface exists.
     */
    private static final long CAMERA_WAIT_MS = 10 * 1000;

    private final AdaptiveSurfaceView surfaceView;
    private PreviewListener listener;
    private final CameraController cameraManager;
    private VideoRecorder videoRecorder;
    private Camera.Size videoSize;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private boolean cameraReady = false;
    /**
     * Set by release until the camera opens again, so that a start waiting for the camera gives up.
     */
    private boolean released = false;
    private boolean recording = false;
    private String currentPath;
    private long startTime;
    /**
     * -1 never equals a real length, so the first poll of each file always reports.
     */
    private long lastSize = -1;

    public CameraRecorder(AdaptiveSurfaceView surfaceView, PreviewListener listener) {
        this.surfaceView = surfaceView;
        this.listener = listener;
        this.cameraManager = new CameraController();
        surfaceView.getHolder().addCallback(this);
    }

    public CameraController getCameraManager() {
        return cameraManager;
    }

    /**
     * The size used to configure the camera when a recording starts before the listener has done
     * so.
     */
    public void setVideoSize(Camera.Size size) {
        this.videoSize = size;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        synchronized (this) {
            cameraReady = false;
            // While recording, stopPreview is skipped; only cameraReady is cleared, so a later
            // start waits for the next surface.
            if (recording)
                return;
        }
        cameraManager.stopPreview();
    }

    /**
     * Opens the camera, then calls the listener's initPreview, which loads the sizes and starts the
     * preview on its first call.
     */
    private void openCamera() {
        try {
            // A failed open is logged and leaves cameraReady false, so a waiting startRecording
            // keeps waiting until its deadline.
            cameraManager.openCamera();
        } catch (RuntimeException e) {
            AppLogger.errorSafe(UploadTags.getCameraTag(), "openCamera EXCEPTION: " + e.getMessage());
            return;
        }
        // initPreview runs before cameraReady is set, so a waiting start resumes only after the
        // preview is set up.
        if (listener != null)
            listener.initPreview();
        synchronized (this) {
            cameraReady = true;
            // Clearing released lets starts wait again after a release followed by a new surface.
            released = false;
            notifyAll();
        }
    }

    /**
     * Starts writing path; a recording in progress is ended first without notice. The rotation is
     * added to the camera's display orientation for the file's orientation hint. Returns false when
     * no camera is open within CAMERA_WAIT_MS (at once after release) or the recorder fails to start.
     */
    public synchronized boolean startRecording(String path, int rotation, int fps) {
        long waitUntil = System.currentTimeMillis() + CAMERA_WAIT_MS;
        // wait gives up this monitor so that openCamera or release can take it, change a flag and
        // call notifyAll. An interrupt ends the wait early, and the camera is then checked as it
        // stands.
        while (!cameraReady && !released && System.currentTimeMillis() < waitUntil) {
            try {
                wait(waitUntil - System.currentTimeMillis());
            } catch (InterruptedException e) {
                break;
            }
        }
        Camera camera = cameraManager.getCamera();
        if (camera == null) {
            AppLogger.errorSafe(UploadTags.getRecordingTag(), "startRecording: no camera");
            return false;
        }
        if (recording)
            stopCurrent();
        // The profile is set up here only when the listener has not set it up yet and a size came
        // through setVideoSize. A configure failure is logged and then caught by the null profile
        // check below.
        if (cameraManager.getProfile() == null && videoSize != null && listener != null) {
            try {
                cameraManager.configureRecording(surfaceView.getHolder(), videoSize, listener.getOrientation());
            } catch (RuntimeException e) {
                AppLogger.errorSafe(UploadTags.getRecordingTag(), "startRecording: configure EXCEPTION: " + e.getMessage());
            }
        }
        CamcorderProfile profile = cameraManager.getProfile();
        if (profile == null) {
            AppLogger.errorSafe(UploadTags.getRecordingTag(), "startRecording: no profile");
            return false;
        }
        // fps replaces the profile's frame rate for this file.
        profile.videoFrameRate = fps;

        if (videoRecorder == null)
            videoRecorder = new VideoRecorder();
        // Example: a display orientation of 90 and a rotation of 270 give (90 + 270) % 360 = 0.
        int orientation = (cameraManager.getDisplayOrientation() + rotation) % 360;
        if (!videoRecorder.startRecording(camera, profile, path, orientation)) {
            // A recorder that failed part way is not reused.
            videoRecorder.release();
            videoRecorder = null;
            return false;
        }

        recording = true;
        currentPath = path;
        startTime = SystemClock.elapsedRealtime();
        lastSize = -1;
        // Removing the callback first keeps a single poll chain when a file is replaced while a
        // poll is pending.
        handler.removeCallbacks(pollFile);
        handler.postDelayed(pollFile, POLL_INTERVAL_MS);
        return true;
    }

    /**
     * Returns true when a recording was in progress and is now stopped. With notifyListener the
     * listener's onStopped follows.
     */
    public boolean stopRecording(boolean notifyListener) {
        synchronized (this) {
            handler.removeCallbacks(pollFile);
            if (!recording)
                return false;
            stopCurrent();
        }
        // The listener is called after the lock is released, so starting the next file from
        // onStopped does not run inside this block.
        if (notifyListener && listener != null)
            listener.onStopped();
        return true;
    }

    private void stopCurrent() {
        // recording is cleared before the stop, so it reads false even when the stop fails.
        recording = false;
        if (videoRecorder != null && !videoRecorder.stopRecording()) {
            // A failed stop leaves the MediaRecorder unusable, so a new one is made next time.
            videoRecorder.release();
            videoRecorder = null;
        }
    }

    /**
     * Ends any recording and frees the recorder and the camera. The camera opens again with the
     * next surface.
     */
    public void release() {
        // Passing false keeps onStopped, which starts the next file, from running during a
        // release.
        stopRecording(false);
        synchronized (this) {
            cameraReady = false;
            // Setting released and calling notifyAll ends the wait of any start blocked in
            // startRecording.
            released = true;
            notifyAll();
            if (videoRecorder != null) {
                videoRecorder.release();
                videoRecorder = null;
            }
        }
        cameraManager.stopPreview();
        cameraManager.releaseCamera();
    }

    /**
     * Releases everything and detaches from the surface and the listener for good.
     */
    public void destroy() {
        release();
        surfaceView.getHolder().removeCallback(this);
        listener = null;
    }

    /**
     * Reports the size of the file being written (seconds recorded, bytes) when it changed, and
     * ends the file once it is long or large enough.
     */
    private final Runnable pollFile = new Runnable() {
        @Override
        public void run() {
            String path;
            long elapsed;
            synchronized (CameraRecorder.this) {
                if (!recording)
                    return;
                path = currentPath;
                elapsed = SystemClock.elapsedRealtime() - startTime;
            }
            // The file is read outside the lock, and a missing file reports a length of 0.
            long size = new File(path).length();
            if (size != lastSize) {
                lastSize = size;
                if (listener != null)
                    listener.onSizeChanged((int) (elapsed / 1000), (int) size);
            }
            // Example: at 30,000 ms the duration limit is met and stopRecording(true) runs, so
            // onStopped can start the next file; otherwise the poll is posted again.
            if (elapsed >= MAX_DURATION_MS || size >= MAX_FILE_SIZE) {
                AppLogger.debug(UploadTags.getRecordingTag(), "segment done: " + elapsed + " ms, " + size + " bytes");
                stopRecording(true);
            } else
                handler.postDelayed(this, POLL_INTERVAL_MS);
        }
    };
}
