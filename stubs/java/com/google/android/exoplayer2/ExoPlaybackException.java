// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.ExoPlaybackException.
package com.google.android.exoplayer2;

import java.io.IOException;

/**
 * Reported to ExoPlayer.EventListener.onPlayerError when playback fails.
 */
public final class ExoPlaybackException extends Exception {

    private ExoPlaybackException(Throwable cause) {
        super(cause);
    }

    /** The media could not be read or decoded. */
    public static ExoPlaybackException createForSource(IOException cause) {
        // Records no type; ExoPlayer's marks this TYPE_SOURCE.
        return new ExoPlaybackException(cause);
    }
}
