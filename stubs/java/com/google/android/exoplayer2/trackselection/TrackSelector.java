// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.trackselection.TrackSelector. In the
// stand-in, android.media.MediaPlayer picks the tracks itself, so a TrackSelector only fills the
// factory's slot.
package com.google.android.exoplayer2.trackselection;

/**
 * Has no selectTracks(), unlike ExoPlayer's abstract class.
 */
public abstract class TrackSelector {
}
