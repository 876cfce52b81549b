// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.upstream.DataSource and its Factory.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;

/**
 * Has no read(), unlike ExoPlayer's DataSource, so opened bytes cannot be read through it.
 */
public interface DataSource {

    interface Factory {
        DataSource createDataSource();
    }

    /**
     * Opens the data dataSpec names.
     *
     * @return the number of bytes that can be read
     */
    long open(DataSpec dataSpec) throws IOException;

    /** The URI last opened, or null once closed. */
    Uri getUri();

    void close() throws IOException;
}
