// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.Timeline. The stand-in player plays one
// file and has no timeline model, so it never reports one (see SimpleExoPlayer).
package com.google.android.exoplayer2;

/**
 * Has no members, unlike ExoPlayer's abstract Timeline.
 */
public abstract class Timeline {
}
