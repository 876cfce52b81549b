/*
 * Builds its play/pause button and seek bar from R.layout.video_controller and drives the
 * PlayerControl given to setMediaPlayer. All timing goes through one main-looper handler.
 * refreshRunnable reposts itself every REFRESH_INTERVAL_MS while the controller is visible, and
 * hideRunnable hides it unless showPersistent removed the time-out. Button presses and the end of
 * a seek drag restart the hide timer, and a drag holds it off while the finger is down. Seek bar
 * values are thousandths of the duration.
 */
package com.pridalor.nativ.ui.activities.video_player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.pridalor.nativ.R;

/**
 * A small media controller: a play/pause button and a seek bar over a PlayerControl, placed at the
 * bottom of an anchor FrameLayout. show() hides it again after SHOW_TIMEOUT_MS, showPersistent()
 * keeps it; while shown it refreshes every second. After a time-out a tap on the anchor shows it
 * again.
 */
public class VideoController extends FrameLayout {

    /**
     * What the controller drives.
     */
    public interface PlayerControl {
        boolean canPause();

        boolean canSeekBackward();

        boolean canSeekForward();

        int getBufferPercentage();

        long getCurrentPosition();

        int getDuration();

        boolean isPlaying();

        void play();

        void pause();

        void seekTo(long position);

        void seekToDelegate(long position);

        void toggleFullscreen();
    }

    private static final int SHOW_TIMEOUT_MS = 3000;
    private static final int REFRESH_INTERVAL_MS = 1000;
    /**
     * The seek bar runs from 0 to SEEK_MAX, a fraction of the duration.
     */
    private static final int SEEK_MAX = 1000;

    private PlayerControl player;
    private final Button playPauseButton;
    private final SeekBar seekBar;
    /**
     * True while the user holds the thumb, so refresh does not pull it away from the finger.
     */
    private boolean dragging = false;
    /**
     * Set by showPersistent and cleared by show. While it is set, no hide timer is posted and a
     * tap on the anchor does nothing.
     */
    private boolean persistent = false;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refresh();
            // Stops rescheduling once hidden, so an invisible controller does not keep polling the
            // player.
            if (getVisibility() == VISIBLE)
                handler.postDelayed(this, REFRESH_INTERVAL_MS);
        }
    };

    public VideoController(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.video_controller, this, true);
        playPauseButton = findViewById(R.id.video_controller_play);
        seekBar = findViewById(R.id.video_controller_seek);
        seekBar.setMax(SEEK_MAX);

        playPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no player set, a press does nothing.
                if (player == null)
                    return;
                if (player.isPlaying()) {
                    // A player that cannot pause keeps playing; refresh disables the button in
                    // that state.
                    if (player.canPause())
                        player.pause();
                } else
                    player.play();
                refresh();
                restartHideTimer();
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (!fromUser || player == null)
                    return;
                // Cast to long before multiplying, so a long duration times 1000 does not overflow
                // int. A 120,000 ms duration at progress 250 seeks to 30,000 ms.
                long position = (long) player.getDuration() * progress / SEEK_MAX;
                long current = player.getCurrentPosition();
                // A move in a direction the player does not allow is dropped.
                if ((position < current && !player.canSeekBackward()) || (position > current && !player.canSeekForward()))
                    return;
                player.seekToDelegate(position);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                dragging = true;
                // No hiding while dragging; onStopTrackingTouch arms the timer again.
                handler.removeCallbacks(hideRunnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                dragging = false;
                refresh();
                restartHideTimer();
            }
        });
        // Starts hidden; show or showPersistent makes it visible.
        setVisibility(INVISIBLE);
    }

    public void setMediaPlayer(PlayerControl player) {
        this.player = player;
        refresh();
    }

    /**
     * Moves the controller into anchor, along its bottom edge.
     */
    public void setAnchorView(FrameLayout anchor) {
        // A view can have only one parent, so it is detached from any earlier anchor first.
        if (getParent() != null)
            ((ViewGroup) getParent()).removeView(this);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        anchor.addView(this, params);
        // This replaces any click listener the anchor already had.
        anchor.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!persistent)
                    show();
            }
        });
    }

    /**
     * Shows the play or pause word for the player's state and moves the seek bar to its position
     * and buffer.
     */
    public void refresh() {
        if (player == null)
            return;
        playPauseButton.setText(player.isPlaying() ? R.string.video_controller_pause : R.string.video_controller_play);
        // While playing, the button is enabled only if the player can pause. While paused, it is
        // enabled unless the controller itself is disabled.
        playPauseButton.setEnabled(isEnabled() && (player.canPause() || !player.isPlaying()));
        int duration = player.getDuration();
        if (!dragging)
            seekBar.setProgress(duration > 0 ? (int) (player.getCurrentPosition() * SEEK_MAX / duration) : 0);
        // A buffer of 40 percent gives 400 of SEEK_MAX.
        seekBar.setSecondaryProgress(player.getBufferPercentage() * SEEK_MAX / 100);
    }

    public void show() {
        persistent = false;
        makeVisible();
        restartHideTimer();
    }

    /**
     * Shows the controller with no time-out.
     */
    public void showPersistent() {
        persistent = true;
        handler.removeCallbacks(hideRunnable);
        makeVisible();
    }

    private void makeVisible() {
        setVisibility(VISIBLE);
        // Removed before posting, so repeated show calls keep one refresh loop rather than
        // several.
        handler.removeCallbacks(refreshRunnable);
        handler.post(refreshRunnable);
    }

    public void hide() {
        handler.removeCallbacks(hideRunnable);
        handler.removeCallbacks(refreshRunnable);
        setVisibility(INVISIBLE);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Set on the children directly, because FrameLayout.setEnabled does not pass the state
        // down.
        playPauseButton.setEnabled(enabled);
        seekBar.setEnabled(enabled);
        refresh();
    }

    private void restartHideTimer() {
        handler.removeCallbacks(hideRunnable);
        // The visibility check keeps a press made while hidden from arming a timer.
        if (!persistent && getVisibility() == VISIBLE)
            handler.postDelayed(hideRunnable, SHOW_TIMEOUT_MS);
    }
}
