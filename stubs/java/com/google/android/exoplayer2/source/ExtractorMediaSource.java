// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.source.ExtractorMediaSource: media in a
// container file, handed on to android.media.MediaPlayer, which reads and decodes it.
package com.google.android.exoplayer2.source;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;

public final class ExtractorMediaSource implements MediaSource {

    public interface EventListener {
        /** The media could not be loaded; the player reports the error too. */
        void onLoadError(IOException error);
    }

    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;
    private final Handler eventHandler;
    private final EventListener eventListener;

    /**
     * @param extractorsFactory unused: MediaPlayer knows the containers itself
     * @param eventHandler      where eventListener is called; both may be null
     */
    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, ExtractorsFactory extractorsFactory,
                                Handler eventHandler, EventListener eventListener) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    /**
     * Opens the media once through a DataSource from the factory, so an unreadable file fails
     * here, then lets MediaPlayer read it from the URI.
     */
    @Override
    public void loadInto(Context context, MediaPlayer mediaPlayer) throws IOException {
        try {
            if (uri == null)
                throw new IOException("no media URI");
            DataSource dataSource = dataSourceFactory.createDataSource();
            try {
                dataSource.open(new DataSpec(uri));
            } finally {
                dataSource.close();
            }
            // Playback bytes come from MediaPlayer, not from the DataSource. A factory that reads
            // other than the plain URI therefore affects only the open check above, whereas
            // ExoPlayer reads all media through it.
            String scheme = uri.getScheme();
            if (scheme == null || "file".equals(scheme))
                mediaPlayer.setDataSource(uri.getPath());
            else
                mediaPlayer.setDataSource(context, uri);
        } catch (final IOException e) {
            if (eventHandler != null && eventListener != null) {
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        eventListener.onLoadError(e);
                    }
                });
            }
            throw e;
        }
    }
}
