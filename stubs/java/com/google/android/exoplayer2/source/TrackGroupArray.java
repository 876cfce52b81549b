// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.source.TrackGroupArray. The stand-in
// player has no track model and never reports tracks (see SimpleExoPlayer).
package com.google.android.exoplayer2.source;

/**
 * Holds no track groups, unlike ExoPlayer's class.
 */
public final class TrackGroupArray {
}
