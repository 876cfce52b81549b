// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.trackselection.TrackSelectionArray. The
// stand-in player has no track model and never reports tracks (see SimpleExoPlayer).
package com.google.android.exoplayer2.trackselection;

/**
 * Holds no selections, unlike ExoPlayer's array.
 */
public final class TrackSelectionArray {
}
