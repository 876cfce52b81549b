// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.trackselection.TrackSelection (only the
// Factory type DefaultTrackSelector's constructor takes).
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {

    /**
     * Declares no createTrackSelection(), unlike ExoPlayer's Factory.
     */
    interface Factory {
    }
}
