// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.upstream.FileDataSource: a DataSource over a local file.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.RandomAccessFile;

public final class FileDataSource implements DataSource {

    public static class FileDataSourceException extends IOException {
        public FileDataSourceException(IOException cause) {
            super(cause);
        }
    }

    private RandomAccessFile file;
    private Uri uri;

    public FileDataSource() {
    }

    /**
     * Opens the file at dataSpec.uri's path (closing any file opened before). The URI is kept
     * even when the file cannot be opened.
     */
    @Override
    public long open(DataSpec dataSpec) throws FileDataSourceException {
        close();
        uri = dataSpec.uri;
        try {
            file = new RandomAccessFile(uri.getPath(), "r");
            // Gives the whole file length, where ExoPlayer's FileDataSource skips to the spec's
            // position and honours its length.
            return file.length();
        } catch (IOException e) {
            throw new FileDataSourceException(e);
        }
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public void close() throws FileDataSourceException {
        uri = null;
        if (file == null)
            return;
        try {
            file.close();
        } catch (IOException e) {
            throw new FileDataSourceException(e);
        } finally {
            file = null;
        }
    }
}
