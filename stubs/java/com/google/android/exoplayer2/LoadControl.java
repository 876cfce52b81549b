// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.LoadControl. In the stand-in,
// android.media.MediaPlayer decides its own buffering, so a LoadControl only fills the factory's slot.
package com.google.android.exoplayer2;

/**
 * Declares no methods, unlike ExoPlayer's LoadControl.
 */
public interface LoadControl {
}
