// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.trackselection.DefaultTrackSelector
// (MediaPlayer's own track choice).
package com.google.android.exoplayer2.trackselection;

/**
 * The constructor ignores its factory, which ExoPlayer uses for adaptive selection.
 */
public class DefaultTrackSelector extends TrackSelector {

    /**
     * @param adaptiveTrackSelectionFactory may be null (no adaptive selection)
     */
    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
    }
}
