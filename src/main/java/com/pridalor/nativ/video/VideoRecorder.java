/*
 * Records camera video to a file with one MediaRecorder. startRecording unlocks the given camera,
 * hands it to the recorder and sets up H.264 video in an MPEG-4 file at the profile's size and
 * frame rate. If a step fails with an exception, the recorder is reset and the camera locked
 * again. stopRecording ends a running recording and resets the recorder for reuse, and release
 * frees it for good.
 */
package com.pridalor.nativ.video;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;

import com.pridalor.nativ.common.logging.AppLogger;
import com.pridalor.nativ.framework.session.UploadTags;

import java.io.IOException;

public class VideoRecorder {
    private MediaRecorder recorder;
    private boolean recording;

    public VideoRecorder() {
        recorder = new MediaRecorder();
    }

    /**
     * MediaRecorder needs this order: the camera and video source before the output format, the
     * encoder and size after it, then prepare and start.
     */
    public boolean startRecording(Camera camera, CamcorderProfile profile, String videofile, int orientation) {
        try {
            AppLogger.info(UploadTags.getRecordingTag(), String.format("start recording %dx%d -> %s", profile.videoFrameWidth, profile.videoFrameHeight, videofile));

            // The camera must be unlocked before setCamera so that the recorder can use it.
            camera.unlock();
            recorder.setCamera(camera);
            recorder.setOrientationHint(orientation);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

            // The bit rate is fixed at 3 Mbit/s, and only the profile's frame size and rate are
            // used. With no audio source set, the file has no sound track.
            recorder.setVideoEncodingBitRate(3000000);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setVideoSize(profile.videoFrameWidth, profile.videoFrameHeight);
            recorder.setVideoFrameRate(profile.videoFrameRate);
            recorder.setOutputFile(videofile);

            recorder.prepare();
            recorder.start();
            recording = true;
        } catch (IllegalStateException | IOException e) {
            if (e != null) {
                AppLogger.errorSafe(UploadTags.getRecordingTag(), "startRecording IllegalStateException EXCEPTION: " + e.getLocalizedMessage());
                e.printStackTrace();
            }
        } catch (RuntimeException e) {
            if (e != null) {
                AppLogger.errorSafe(UploadTags.getRecordingTag(), "startRecording RuntimeException EXCEPTION: " + e.getMessage());
                e.printStackTrace();
            }
        }
        if (!recording) {
            // A failed start leaves the recorder part configured and the camera unlocked; both
            // go back to the app.
            recorder.reset();
            camera.lock();
        }

        return recording;
    }

    public boolean stopRecording() {
        AppLogger.debug(UploadTags.getCameraTag(), "stopRecording: isRecording: " + recording);
        if (recording) {
            try {
                // Cleared before stop, so the flag reads false even if stop throws, as it does
                // when no frames were captured; in that case the recorder is not reset.
                recording = false;
                recorder.stop();
                recorder.reset();
                return true;
            } catch (Exception e) {
                if (e != null) {
                    AppLogger.errorSafe(UploadTags.getCameraTag(), "UNABLE TO STOP: " + e.getMessage());
                }

                return false;
            }
        } else
            return false;
    }

    public void release() {
        // Must be the last call on this instance, since the recorder reference is cleared.
        recorder.release();
        recorder = null;
    }
}
