/*
 * Drives the camera screen's controls around a recording lifecycle inherited from
 * RecordingFragment. setupView binds the views and click listeners, and the show and update
 * methods switch the controls between three layouts, storing each in the static recordingState: 1
 * for recording, 2 for report, 3 for not recording. On resume, checkPendingUploads either opens
 * ReportsActivity, shows PendingUploadsDialog, or arms a Timer whose task posts back through a
 * Handler and clicks the record button. While recording with sound enabled, a KeyphraseRecognizer
 * runs; its callback, like the report button, starts audio recording only in state 1. onPause
 * cancels the timer and onDetach stops the recognizer.
 */
package com.pridalor.nativ.ui.capture.main;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridalor.nativ.NativApplication;
import com.pridalor.nativ.R;
import com.pridalor.nativ.common.logging.AppLogger;
import com.pridalor.nativ.framework.callbacks.ErrorCallback;
import com.pridalor.nativ.framework.session.AppSettings;
import com.pridalor.nativ.framework.session.PostedReportsManager;
import com.pridalor.nativ.framework.session.UploadTags;
import com.pridalor.nativ.storage.KeyphraseRecognizer;
import com.pridalor.nativ.ui.activities.reports.ReportsActivity;
import com.pridalor.nativ.ui.dialogs.PendingUploadsDialog;
import com.pridalor.nativ.video.AdaptiveSurfaceView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Every view lookup goes through getView(), so setupView and the show and update methods must run
 * only after the fragment's layout exists.
 */
public abstract class VideoRecordingUIFragment extends RecordingFragment {

    private TextView fileSizeView;
    private Button stopRecordButton;
    private TextView reportButton;
    private TextView reportCounterView;
    private LinearLayout reportLayout;
    private ImageView reportImageButton;
    private FrameLayout stopRecordLayout;
    /**
     * The timer and timerTask are replaced together each time auto-capture is armed, and onPause
     * cancels only the most recent timer.
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * The field is static, so all instances share it; it stays at its default 0 until one of the
     * three show or update methods sets 1, 2 or 3. The report click handler and the recognizer
     * callback read it to decide whether to start audio recording.
     */
    public static int recordingState;
    private TextView cancelButton;
    private KeyphraseRecognizer keyphraseRecognizer;

    @Override
    public void setupView() {
        super.setupView();

        // The file size text starts hidden; showRecordingState and showReportState reveal it, and
        // updateUiForNotRecording hides it again.
        fileSizeView = getView().findViewById(R.id.fileSizeText);
        fileSizeView.setVisibility(View.INVISIBLE);

        stopRecordButton = getView().findViewById(R.id.stopRecordBtn);
        reportButton = getView().findViewById(R.id.reportButton);
        reportCounterView = getView().findViewById(R.id.reportCounterText);
        reportLayout = getView().findViewById(R.id.reportLayout);
        reportImageButton = getView().findViewById(R.id.reportImageBtn);
        stopRecordLayout = getView().findViewById(R.id.stopRecordLayout);
        cancelButton = getView().findViewById(R.id.cancelButton);
        // Listeners are bound last, after every field they use (stopRecordButton, reportLayout)
        // has been assigned.
        setupClickListeners();
    }

    /**
     * A new Timer is made on each call (onPause cancels the last). The task is scheduled only when
     * the setting is nonzero and the user is active; zero never schedules. The setting is in
     * seconds, so 5 becomes 5000 ms.
     */
    private void startAutoCaptureTimer() {
        timer = new Timer();
        createAutoCaptureTask();

        int autoCaptureTimer = AppSettings.getInstance().getAutoCaptureTimer();
        if (autoCaptureTimer != 0) {
            if (AppSettings.getInstance().isUserActive()) {
                timer.schedule(timerTask, autoCaptureTimer * 1000);
            }
        }
    }

    private void createAutoCaptureTask() {
        // The no-argument Handler binds to the Looper of the thread calling this method, while
        // Timer runs its task on its own background thread, so the task posts here to touch views
        // on that thread.
        final Handler handler = new Handler();


        timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        // if not recording yet, start by clicking the record button
                        if (!isRecording) {
                            // The button is shown before the programmatic click so auto-start goes
                            // through the same toggleRecording path as a user tap.
                            stopRecordButton.setVisibility(View.VISIBLE);

                            stopRecordButton.performClick();
                        }
                    }
                });
            }
        };
    }

    private void startKeyphraseRecognizer() {
        if (AppSettings.getInstance().getShouldRecordSound()) {
            keyphraseRecognizer = new KeyphraseRecognizer();
            // The callback is named onError but serves as the trigger here: if it fires while
            // recordingState is still 1, audio recording starts as if the report layout were
            // tapped, and in states 2 or 3 it does nothing.
            keyphraseRecognizer.start(getView().getContext(), new ErrorCallback() {
                @Override
                public void onError() {
                    if (recordingState == 1) startAudioRecording();
                }
            });
        }
    }

    private void stopKeyphraseRecognizer() {
        // The field is null before the first start or when sound recording is off; it is not
        // cleared after shutdown, so a later call shuts down the same instance again.
        if (keyphraseRecognizer != null) keyphraseRecognizer.shutdown();
    }

    @Override
    public void onResume() {
        super.onResume();

        // onPause sets this flag to false, so after a pause the next resume reaches the upload
        // check unless the flag was set again in between.
        if (!AppSettings.getInstance().isStartApp()) {
            if (AppSettings.getInstance().isUserActive())
                checkPendingUploads();
        }
    }

    void checkPendingUploads() {
        if (AppSettings.getInstance().isAwaitingForm()) {
            // The flag is cleared before opening reports, so a later resume takes the other branch
            // instead of reopening them.
            AppSettings.getInstance().setAwaitingForm(false);
            createOpenReportsCallback().onError();
        } else {
            Log.d("wowUploads", "uploads: " + PostedReportsManager.getInstance().getApprovedItems().size());
            // The dialog needs both a pending report and the startup flag. It receives the
            // open-reports and restart-timer callbacks so either choice continues the flow. In
            // every other case the auto-capture timer is armed directly.
            if (AppSettings.getInstance().hasPendingReports() && AppSettings.getInstance().isStartupFlag()) {
                new PendingUploadsDialog(getActivity(), createOpenReportsCallback(), createRestartTimerCallback()).show();
            } else {
                startAutoCaptureTimer();
            }
            // The flag is cleared after either branch, so the dialog appears at most once until
            // the flag is set again, and later resumes go straight to the timer.
            AppSettings.getInstance().setStartupFlag(false);
        }
    }

    public ErrorCallback createRestartTimerCallback() {
        return new ErrorCallback() {
            @Override
            public void onError() {
                // Unlike startAutoCaptureTimer, this ignores the auto-capture setting and the
                // user-active check and always fires after a fixed 200 ms.
                timer = new Timer();
                createAutoCaptureTask();
                timer.schedule(timerTask, 200);
            }
        };
    }


    public ErrorCallback createOpenReportsCallback() {
        return new ErrorCallback() {
            @Override
            public void onError() {
                startActivity(new Intent(getActivity(), ReportsActivity.class).putExtra("redirectToWaiting", true));
            }
        };
    }

    private void setupClickListeners() {

        //region Stop Record Button
        stopRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLogger.debug(UploadTags.getCameraTag(), "on Start/Stop record click");
                toggleRecording();
            }
        });
        //endregion

        //region Report Button
        reportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps in the report state (2) or the not-recording state (3) are ignored.
                if (recordingState == 1) {
                    startAudioRecording();
                }
            }
        });
        //endregion
    }

    @Override
    protected void onFileSizeChanged(int seconds, int bytes) {
        // e.g. bytes 2097152 with outputRotation 524288 shows "2.0MB/512KB". An outputRotation of
        // zero or less shows only the first value.
        if (outputRotation <= 0)
            fileSizeView.setText(formatSize(bytes));
        else
            fileSizeView.setText(formatSize(bytes) + "/" + formatSize(outputRotation));
    }

    @Override
    protected void updateUiForNotRecording() {
        // only update when attached to an activity
        if (getActivity() != null) {
            // The state is set before the views change, so handlers that read it see the
            // not-recording state.
            recordingState = 3;
            stopRecordButton.setText("התחל צילום");
            reportCounterView.setVisibility(View.GONE);
            // Swaps the trailing icon back to the start-recording image; showRecordingState swaps
            // in the stop image.
            Drawable img = getView().getContext().getResources().getDrawable(R.drawable.btn_start_rec);
            stopRecordButton.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
            reportButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            reportLayout.setVisibility(View.GONE);
            reportImageButton.setVisibility(View.VISIBLE);


            Animation stopAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.in_from_bottom);
            stopRecordLayout.startAnimation(stopAnimation);

            // hide file size
            fileSizeView.setVisibility(View.INVISIBLE);

            // Clearing this lets the auto-capture task click record again if it fires later.
            isRecording = false;
            stopKeyphraseRecognizer();
            setupClickListeners();
        }
    }

    @Override
    protected void onRecordingResult(boolean shouldUpdateUi, Boolean recordingResult) {
        // Re-enables the button that showRecordingStarting disabled, whether the start succeeded
        // or the UI update is skipped.
        stopRecordButton.setEnabled(true);

        // recording starts
        if (shouldUpdateUi) {
            // Auto-unboxing throws if recordingResult is null, so it must be non-null whenever
            // shouldUpdateUi is true.
            if (recordingResult) {
                showRecordingState();
            } else {
                AppLogger.debug(UploadTags.getCameraTag(), "Error video recording at VideoRecordingFragment.startRecording()");
            }
        }
    }

    @Override
    protected void showRecordingStarting() {
        stopRecordButton.setEnabled(false);
    }

    protected void showRecordingState() {
        // Entering state 1 makes taps on the report layout and recognizer callbacks start audio
        // recording.
        recordingState = 1;

        reportButton.setText("דווח\nReport event");
        cancelButton.setVisibility(View.GONE);
        reportCounterView.setVisibility(View.GONE);
        reportButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        reportLayout.setBackgroundResource(R.drawable.special_red_rect);
        reportImageButton.setVisibility(View.GONE);
        reportLayout.setVisibility(View.VISIBLE);
        stopRecordLayout.setVisibility(View.VISIBLE);

        Animation stopAnimation = AnimationUtils.loadAnimation(NativApplication.getAppContext(), R.anim.in_from_bottom);
        stopRecordLayout.startAnimation(stopAnimation);

        fileSizeView.setVisibility(View.VISIBLE);

        Drawable img = getView().getContext().getResources().getDrawable(R.drawable.btn_stop_rec);
        stopRecordButton.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
        stopRecordButton.setText("הפסק צילום");
        isRecording = true;
        // The recognizer runs only in this state; showReportState and updateUiForNotRecording both
        // stop it.
        startKeyphraseRecognizer();
        setupClickListeners();
    }

    protected void showReportState() {
        // The report state keeps isRecording true and the file size visible, but animates the stop
        // controls out and removes them.
        recordingState = 2;
        reportButton.setText("נא תאר את העבירה");
        cancelButton.setText("בטל דיווח");
        cancelButton.setVisibility(View.VISIBLE);
        reportCounterView.setVisibility(View.VISIBLE);
        // The counter starts at this fixed text, and nothing in this class changes it afterwards.
        reportCounterView.setText("15");
        reportImageButton.setImageResource(R.drawable.icon_mic);
        reportButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        reportLayout.setBackgroundResource(R.drawable.special_black_rect);


        reportImageButton.setVisibility(View.VISIBLE);
        reportLayout.setVisibility(View.VISIBLE);

        Animation stopAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.out_to_bottom);
        stopRecordLayout.startAnimation(stopAnimation);
        stopRecordLayout.setVisibility(View.GONE);

        fileSizeView.setVisibility(View.VISIBLE);
        isRecording = true;
        stopKeyphraseRecognizer();
    }

    public void showProgress() {
        try {
            // If getView() is null after the view is destroyed, the NullPointerException is caught
            // and logged instead of crashing.
            getView().findViewById(R.id.pb).setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            String error = "Error :" + ex.getMessage();
            AppLogger.errorSafe("VideoRecordingUIFragment", "Error: " + error);
        }
    }

    public void hideProgress() {
        try {
            // Same guard as showProgress, so hiding after the view is gone only logs.
            getView().findViewById(R.id.pb).setVisibility(View.GONE);
        } catch (Exception ex) {
            String error = "Error :" + ex.getMessage();
            AppLogger.errorSafe("VideoRecordingUIFragment", "Error: " + error);
        }
    }

    public void showReportLayout() {
        reportLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public AdaptiveSurfaceView createSurfaceView() {
        return getView().findViewById(R.id.videoView);
    }

    private String formatSize(int size) {
        // Examples: 1048576 gives "1.0MB"; 1536 gives "1KB" because integer division drops the
        // remainder; 500 gives "500B". The decimal separator in the MB form follows the default
        // locale.
        if (size >= (1024 * 1024)) {
            return String.format("%.1fMB", size / 1024f / 1024f);
        } else if (size >= 1024) {
            return String.format("%dKB", size / 1024);
        } else {
            return String.format("%dB", size);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops the recognizer once the fragment leaves its activity so recognition does not
        // continue without a host.
        stopKeyphraseRecognizer();
    }

    @Override
    public void onPause() {
        // The flag is cleared before the timer is cancelled, so the next onResume runs
        // checkPendingUploads.
        AppSettings.getInstance().setStartApp(false);
        // A pending auto-start must not click record on a paused screen; the next resume schedules
        // it again.
        if (timer != null)
            timer.cancel();
        super.onPause();
    }
}
