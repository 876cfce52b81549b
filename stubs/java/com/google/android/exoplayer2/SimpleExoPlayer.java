// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.SimpleExoPlayer: plays through
// android.media.MediaPlayer and reports its progress to ExoPlayer.EventListener.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelector;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * States as in ExoPlayer: IDLE until prepared, BUFFERING while MediaPlayer prepares or seeks,
 * READY when it can play (it plays while getPlayWhenReady() is true), ENDED at the end, IDLE again
 * after an error. Listener calls are posted to the Looper the player was created on, in order.
 * The player has no timeline or track model: onTimelineChanged and onTracksChanged never come.
 */
public class SimpleExoPlayer implements ExoPlayer {

    private final Context context;
    private final Handler eventHandler;
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();
    private final MediaPlayer mediaPlayer;

    private Surface surface;
    private boolean playWhenReady = false;
    private int playbackState = STATE_IDLE;
    private boolean loading = false;
    private boolean prepared = false;
    private boolean released = false;
    /** Where playback starts once MediaPlayer is prepared. */
    private long startPositionMs = 0;
    /** The target of a seek in progress, else C.TIME_UNSET. */
    private long seekTargetMs = C.TIME_UNSET;
    private int bufferedPercentage = 0;
    private boolean bufferingReported = false;

    /**
     * trackSelector and loadControl are ignored here, where ExoPlayer uses them to choose tracks
     * and govern buffering.
     */
    SimpleExoPlayer(Context context, TrackSelector trackSelector, LoadControl loadControl) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
        Looper looper = Looper.myLooper();
        this.eventHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
        this.mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                onMediaPrepared();
            }
        });
        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                onMediaSeekComplete();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (!released && prepared)
                    setState(STATE_ENDED);
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                fail(new IOException("MediaPlayer error " + what + ", " + extra));
                return true;
            }
        });
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                bufferingReported = true;
                bufferedPercentage = percent;
            }
        });
    }

    /** Draws the video on surface (null: no video output). */
    public void setVideoSurface(Surface surface) {
        this.surface = surface;
        if (!released)
            mediaPlayer.setSurface(surface);
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void prepare(MediaSource mediaSource) {
        prepare(mediaSource, true, true);
    }

    @Override
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        if (released)
            return;
        // resetState is ignored, where ExoPlayer uses it to reset the timeline, manifest, tracks
        // and track selections.
        long position = resetPosition ? 0 : getCurrentPosition();
        mediaPlayer.reset();
        prepared = false;
        seekTargetMs = C.TIME_UNSET;
        bufferedPercentage = 0;
        bufferingReported = false;
        startPositionMs = position;
        if (surface != null)
            mediaPlayer.setSurface(surface);
        setState(STATE_BUFFERING);
        setLoading(true);
        try {
            mediaSource.loadInto(context, mediaPlayer);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            fail(e);
        } catch (RuntimeException e) {
            fail(new IOException(e));
        }
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady)
            return;
        this.playWhenReady = playWhenReady;
        if (!released && prepared && playbackState == STATE_READY) {
            if (playWhenReady)
                mediaPlayer.start();
            else if (mediaPlayer.isPlaying())
                mediaPlayer.pause();
        }
        notifyStateChanged();
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /**
     * Moves to positionMs: BUFFERING until MediaPlayer has seeked, then READY again (playing on
     * if getPlayWhenReady()), and onPositionDiscontinuity.
     */
    @Override
    public void seekTo(long positionMs) {
        if (released)
            return;
        long target = Math.max(0, positionMs);
        if (!prepared) {
            startPositionMs = target;
            return;
        }
        seekTargetMs = target;
        if (mediaPlayer.isPlaying())
            mediaPlayer.pause();
        setState(STATE_BUFFERING);
        seekMediaPlayer(target);
    }

    @Override
    public void release() {
        if (released)
            return;
        released = true;
        prepared = false;
        eventHandler.removeCallbacksAndMessages(null);
        listeners.clear();
        mediaPlayer.release();
    }

    @Override
    public long getDuration() {
        if (released || !prepared)
            return C.TIME_UNSET;
        int duration = mediaPlayer.getDuration();
        return duration < 0 ? C.TIME_UNSET : duration;
    }

    @Override
    public long getCurrentPosition() {
        if (seekTargetMs != C.TIME_UNSET)
            return seekTargetMs;
        if (released || !prepared)
            return startPositionMs;
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public int getBufferedPercentage() {
        return released || !prepared ? 0 : bufferedPercentage;
    }

    // ---------------------------------------------------------------------------------------------

    private void seekMediaPlayer(long positionMs) {
        if (Build.VERSION.SDK_INT >= 26)
            mediaPlayer.seekTo(positionMs, MediaPlayer.SEEK_CLOSEST);
        else
            mediaPlayer.seekTo((int) positionMs);
    }

    private void onMediaPrepared() {
        if (released)
            return;
        prepared = true;
        // A local file is all there at once; a stream reports its buffering as it goes.
        if (!bufferingReported)
            bufferedPercentage = 100;
        setLoading(false);
        if (startPositionMs > 0) {
            seekTargetMs = startPositionMs;
            seekMediaPlayer(startPositionMs);
        } else {
            becomeReady();
        }
    }

    private void onMediaSeekComplete() {
        if (released || !prepared || seekTargetMs == C.TIME_UNSET)
            return;
        seekTargetMs = C.TIME_UNSET;
        startPositionMs = 0;
        becomeReady();
        post(new EventCall() {
            @Override
            public void call(EventListener listener) {
                listener.onPositionDiscontinuity();
            }
        });
    }

    private void becomeReady() {
        setState(STATE_READY);
        if (playWhenReady)
            mediaPlayer.start();
    }

    private void fail(IOException cause) {
        if (released)
            return;
        prepared = false;
        seekTargetMs = C.TIME_UNSET;
        final ExoPlaybackException error = ExoPlaybackException.createForSource(cause);
        post(new EventCall() {
            @Override
            public void call(EventListener listener) {
                listener.onPlayerError(error);
            }
        });
        setLoading(false);
        setState(STATE_IDLE);
    }

    private void setLoading(final boolean isLoading) {
        if (loading == isLoading)
            return;
        loading = isLoading;
        post(new EventCall() {
            @Override
            public void call(EventListener listener) {
                listener.onLoadingChanged(isLoading);
            }
        });
    }

    private void setState(int state) {
        if (playbackState == state)
            return;
        playbackState = state;
        notifyStateChanged();
    }

    private void notifyStateChanged() {
        final boolean ready = playWhenReady;
        final int state = playbackState;
        post(new EventCall() {
            @Override
            public void call(EventListener listener) {
                listener.onPlayerStateChanged(ready, state);
            }
        });
    }

    private interface EventCall {
        void call(EventListener listener);
    }

    private void post(final EventCall event) {
        if (released)
            return;
        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : listeners)
                    event.call(listener);
            }
        });
    }
}
