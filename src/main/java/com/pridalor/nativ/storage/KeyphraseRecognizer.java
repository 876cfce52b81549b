/*
 * Runs speech recognition in a loop. start builds the recogniser intent and a SpeechRecognizer,
 * then listen opens one session. Each session ends in KeyphraseListener: onResults checks the
 * candidate texts with isKeyphrase and restarts at once, and onError restarts after
 * RESTART_DELAY_MS. The running flag, set by start and cleared by shutdown, stops every restart
 * path, and the main-looper handler carries the restarts. The phrase and threshold are read from
 * Prefs on each result, so changed settings apply without a restart.
 */
package com.pridalor.nativ.storage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.pixplicity.easyprefs.library.Prefs;
import com.pridalor.nativ.common.logging.AppLogger;
import com.pridalor.nativ.framework.callbacks.ErrorCallback;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Voice trigger: listens continuously and fires the callback each time the recognised speech
 * contains the key phrase from the server settings ("voice_act_term"). When the recogniser gives
 * confidence scores, a match must also reach "voice_act_thd" (0..1, or a percentage). Must be
 * started on the main thread; the callback runs there too.
 */
public class KeyphraseRecognizer {

    /**
     * Pause before listening again after an error, so a failing recogniser is not hammered.
     */
    private static final long RESTART_DELAY_MS = 500;

    private SpeechRecognizer speechRecognizer;
    private Intent recognizerIntent;
    private ErrorCallback heardCallback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Cleared by shutdown. Every callback checks it, because results or a posted restart can
     * arrive after shutdown.
     */
    private boolean running;

    private final Runnable listenAgain = new Runnable() {
        @Override
        public void run() {
            listen();
        }
    };

    public void start(Context context, ErrorCallback heard) {
        heardCallback = heard;

        recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "he-IL");
        // Asks for up to five alternative texts, and each one is checked for the phrase.
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, context.getPackageName());

        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(context);
        // The listener is set before the first startListening, so no result of that session is
        // missed.
        speechRecognizer.setRecognitionListener(new KeyphraseListener());
        running = true;
        listen();
    }

    /**
     * Stops listening for good. Safe to call more than once.
     */
    public void shutdown() {
        running = false;
        handler.removeCallbacks(listenAgain);
        if (speechRecognizer != null) {
            speechRecognizer.cancel();
            speechRecognizer.destroy();
            speechRecognizer = null;
        }
    }

    /**
     * Checks both fields, so a restart that runs after shutdown does nothing.
     */
    private void listen() {
        if (running && speechRecognizer != null) {
            speechRecognizer.startListening(recognizerIntent);
        }
    }

    private boolean isKeyphrase(ArrayList<String> texts, float[] scores) {
        // Read on each result, so a new term from the settings is used for the next utterance.
        String term = Prefs.getString("voice_act_term", "");
        if (texts == null || term == null || term.trim().isEmpty()) {
            return false;
        }
        // Lower-casing both sides with Locale.ROOT makes the match case-insensitive and
        // independent of the device locale, so the term "open door" matches "please Open Door
        // now".
        term = term.trim().toLowerCase(Locale.ROOT);
        float threshold = getThreshold();

        for (int i = 0; i < texts.size(); i++) {
            String text = texts.get(i);
            if (text == null || !text.toLowerCase(Locale.ROOT).contains(term)) {
                continue;
            }
            // Negative scores mean the recogniser did not rate this result.
            if (scores == null || i >= scores.length || scores[i] < 0 || scores[i] >= threshold) {
                return true;
            }
        }
        return false;
    }

    private float getThreshold() {
        try {
            // A stored "75" means 75 percent and becomes 0.75, while "0.75" and "1" are kept as
            // they are. Unparsable text gives 0, which accepts every match.
            float threshold = Float.parseFloat(Prefs.getString("voice_act_thd", "0").trim());
            return threshold > 1 ? threshold / 100f : threshold;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private class KeyphraseListener implements RecognitionListener {
        @Override
        public void onResults(Bundle results) {
            // running is checked first, so no match is reported once shutdown has begun.
            if (running && isKeyphrase(results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION),
                    results.getFloatArray(SpeechRecognizer.CONFIDENCE_SCORES))) {
                AppLogger.debug("KeyphraseRecognizer", "key phrase heard");
                if (heardCallback != null) heardCallback.onError();
            }
            // The callback may have shut this recogniser down.
            if (running) {
                // Posted rather than called directly, so startListening runs after this callback
                // has returned.
                handler.post(listenAgain);
            }
        }

        @Override
        public void onError(int error) {
            AppLogger.debug("KeyphraseRecognizer", "recognition error " + error);
            // A missing microphone permission ends the loop: no restart is posted, even though
            // running stays true.
            if (error == SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS) {
                return;
            }
            if (running) {
                // Any other error, such as no match or a timeout, retries after 500 ms.
                handler.postDelayed(listenAgain, RESTART_DELAY_MS);
            }
        }

        @Override
        public void onReadyForSpeech(Bundle params) {
        }

        @Override
        public void onBeginningOfSpeech() {
        }

        @Override
        public void onRmsChanged(float rmsdB) {
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
        }
    }
}
