// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.source.MediaSource: the media a player is prepared with.
package com.google.android.exoplayer2.source;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Has none of ExoPlayer's MediaSource methods, such as prepareSource.
 */
public interface MediaSource {

    /**
     * The stand-in's hand-on (the library has no such member): gives this media to the
     * android.media.MediaPlayer that plays it, which must be in its idle state.
     */
    void loadInto(Context context, MediaPlayer mediaPlayer) throws IOException;
}
