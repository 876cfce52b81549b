/*
 * Plays short bundled sounds through one static MediaPlayer reference and mutes or unmutes the
 * alarm and system streams. Each play call overwrites that reference, so stopSound reaches only
 * the latest player. The completion listener releases whichever player finished, clears the
 * reference only if it still points there, and then runs the caller's callback. getSoundDuration
 * reads the beep sound's length once and caches it for the rest of the process.
 */
package com.pridalor.nativ.framework.session;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;

import com.pridalor.nativ.NativApplication;
import com.pridalor.nativ.R;
import com.pridalor.nativ.framework.callbacks.ErrorCallback;

import lombok.SneakyThrows;

public class SoundPlayer {
    private static MediaPlayer mediaPlayer;
    /**
     * -1 means not yet read.
     */
    private static long cachedDuration = -1;

    static int[] streamTypes = {
            AudioManager.STREAM_ALARM,
            AudioManager.STREAM_DTMF,
            AudioManager.STREAM_MUSIC,
            AudioManager.STREAM_NOTIFICATION,
            AudioManager.STREAM_RING,
            AudioManager.STREAM_SYSTEM,
            AudioManager.STREAM_VOICE_CALL,
    };

    /**
     * On completion the player that finished is released and its callback runs; mediaPlayer is
     * cleared only if it still points at that player.
     */
    private static void playSound(int soundID, final ErrorCallback callback) {
        // MediaPlayer.create returns a prepared player, so start can follow at once.
        mediaPlayer = MediaPlayer.create(NativApplication.getAppContext(), soundID);
        mediaPlayer.start();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp != null) {
                    mp.release();
                    if (mediaPlayer == mp) mediaPlayer = null;
                    // The callback type is ErrorCallback, but onError here means playback
                    // finished.
                    if (callback != null)
                        callback.onError();
                }
            }
        });
    }

    /**
     * Only a playing player is stopped; it is not released here, and its completion listener does
     * not run.
     */
    public static void stopSound() {
        if (mediaPlayer != null && mediaPlayer.isPlaying())
            mediaPlayer.stop();
    }

    public static void playSubmissionSound(ErrorCallback callback) {
        playSound(R.raw.submission_sound, callback);
    }

    public static void playBeepSound(ErrorCallback callback) {
        playSound(R.raw.beep_sound, callback);
    }

    public static void playUploadSuccessSound(ErrorCallback callback) {
        playSound(R.raw.upload_did_success, callback);
    }

    /**
     * SneakyThrows lets the IOException from close pass without being declared.
     */
    @SneakyThrows
    public static long getSoundDuration() {
        // Only the first successful call reads metadata; later calls return the cached value.
        if (cachedDuration == -1) {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            AssetFileDescriptor afd = NativApplication.getAppContext().getResources().openRawResourceFd(R.raw.beep_sound);

            try {
                mmr.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                Log.v("time", durationStr);

                // The duration is in milliseconds. A missing value throws before this assignment,
                // so the cache stays -1 and the next call tries again.
                cachedDuration = Long.parseLong(durationStr);
            } finally {
                // Runs even when reading fails, so the retriever and the file descriptor are
                // released.
                mmr.release();
                afd.close();
            }
        }

        return cachedDuration;
    }

    /**
     * On versions before M, setStreamMute requests are counted per app, so each mute needs a
     * matching unmuteSystemSounds call.
     */
    public static void muteSystemSounds(Activity activity) {
        AudioManager audioManager = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);

        if (audioManager == null)
            return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // if android 6 or more
            audioManager.adjustStreamVolume(AudioManager.STREAM_ALARM, AudioManager.ADJUST_MUTE, 0);
            // do same for the system stream
            audioManager.adjustStreamVolume(AudioManager.STREAM_SYSTEM, AudioManager.ADJUST_MUTE, 0);
        } else {
            audioManager.setStreamMute(AudioManager.STREAM_ALARM, true);
            audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, true);
        }
    }

    public static void unmuteSystemSounds(Activity activity) {
        AudioManager audioManager = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);

        if (audioManager == null)
            return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // if android 6 or more
            audioManager.adjustStreamVolume(AudioManager.STREAM_ALARM, AudioManager.ADJUST_UNMUTE, 0);
            // do same for the system stream
            audioManager.adjustStreamVolume(AudioManager.STREAM_SYSTEM, AudioManager.ADJUST_UNMUTE, 0);
        } else {
            audioManager.setStreamMute(AudioManager.STREAM_ALARM, false);
            audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, false);
        }
    }
}
