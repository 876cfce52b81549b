// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.DefaultLoadControl (MediaPlayer's own buffering).
package com.google.android.exoplayer2;

public final class DefaultLoadControl implements LoadControl {

    /**
     * Empty here, unlike ExoPlayer's, which sets up buffering limits.
     */
    public DefaultLoadControl() {
    }
}
