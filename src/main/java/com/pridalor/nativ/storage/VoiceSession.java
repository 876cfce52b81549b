/*
 * Wraps one MediaRecorder for the voice note. start configures and begins it, pause halts it on
 * Android 7 and later, and stop ends and frees it. The field is null before start, after a failed
 * start and after stop. Every method checks it, so later calls in any order are ignored rather
 * than reaching a dead recorder.
 */
package com.pridalor.nativ.storage;

import android.media.MediaRecorder;
import android.os.Build;

import com.pridalor.nativ.common.logging.AppLogger;

import java.io.IOException;

/**
 * Records the report's voice note from the microphone to StorageUtil.getAudioPath(), replacing
 * any earlier note. A session that fails to start records nothing and its other calls do nothing.
 */
public class VoiceSession {
    private MediaRecorder mediaRecorder;

    public void start() {
        // The directory must exist before setOutputFile names a file inside it, or prepare fails.
        StorageUtil.ensureStorageDir();
        mediaRecorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: source, format, encoder, output file, then prepare
            // and start. Steps out of order throw IllegalStateException, which the catch below
            // handles.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOutputFile(StorageUtil.getAudioPath());
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            AppLogger.errorSafe("VoiceSession", e.getMessage());
            // Released here so a recorder that never started does not keep holding the microphone.
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    /**
     * Pausing needs Android 7; before that the recording goes on until stop.
     */
    public void pause() {
        if (mediaRecorder != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                mediaRecorder.pause();
            } catch (RuntimeException e) {
                AppLogger.errorSafe("VoiceSession", e.getMessage());
            }
        }
    }

    /**
     * Ends the note and frees the microphone. Safe to call more than once.
     */
    public void stop() {
        if (mediaRecorder == null) {
            return;
        }
        try {
            // stop throws RuntimeException when no data was recorded, for example right after
            // start.
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // Nothing was recorded; the file is not a usable note.
            AppLogger.errorSafe("VoiceSession", e.getMessage());
        }
        // Release runs whether or not stop succeeded, so the microphone is always freed.
        mediaRecorder.release();
        mediaRecorder = null;
    }
}
