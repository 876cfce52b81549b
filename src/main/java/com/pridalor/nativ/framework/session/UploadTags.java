/*
 * Supplies a fixed text label for each kind of upload work: file, camera, recording, audio and
 * zip. Each getter returns the same constant on every call.
 */
package com.pridalor.nativ.framework.session;

public class UploadTags {
    public static String getFileUploadTag() {
        return "test - FILE_UPLOAD";
    }

    public static String getCameraTag() {
        return "test - CAMERA_TAG";
    }

    public static String getRecordingTag() {
        return "test - RECORDING_TAG";
    }

    public static String getAudioTag() {
        return "test - AUDIO_TAG";
    }

    public static String getZipTag() {
        return "test - ZIP_TAG";
    }
}
