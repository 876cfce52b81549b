// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.ExoPlayer (the player interface and its EventListener).
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

public interface ExoPlayer {

    /** Nothing to play: not prepared yet, or failed. */
    int STATE_IDLE = 1;
    /** Preparing or seeking: cannot play from the current position yet. */
    int STATE_BUFFERING = 2;
    /** Can play at once from the current position. */
    int STATE_READY = 3;
    /** Played to the end. */
    int STATE_ENDED = 4;

    interface EventListener {
        void onTimelineChanged(Timeline timeline, Object manifest);

        void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections);

        void onLoadingChanged(boolean isLoading);

        /**
         * @param playbackState one of the STATE_ constants
         */
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(ExoPlaybackException error);

        void onPositionDiscontinuity();
    }

    void addListener(EventListener listener);

    /** Same as prepare(mediaSource, true, true). */
    void prepare(MediaSource mediaSource);

    /**
     * @param resetPosition false keeps the current position for the new source, true starts at 0
     * @param resetState    whether to drop the previous source's state (the stand-in always does)
     */
    void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState);

    /** Plays when ready (true) or pauses (false). */
    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    void seekTo(long positionMs);

    void release();

    /** In ms, or C.TIME_UNSET while not known. */
    long getDuration();

    /** In ms. */
    long getCurrentPosition();

    /** 0 to 100. */
    int getBufferedPercentage();
}
