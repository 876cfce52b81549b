/*
 * Streams a file as a request body and reports progress as it goes. writeTo copies the file in
 * 4096-byte chunks to the connection's stream and, after each chunk, calls the listener with the
 * running total on the writing thread.
 */
package com.pridalor.nativ.framework;

import org.apache.http.entity.FileEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A file request body that reports, after each chunk written, how many bytes have been sent so far.
 */
public class ProgressFileEntity extends FileEntity {

    public interface ProgressListener {
        void onProgress(long uploaded);
    }

    /**
     * May be null; the copy then runs without reporting.
     */
    private final ProgressListener listener;

    public ProgressFileEntity(File file, String contentType, ProgressListener listener) {
        super(file, contentType);
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream outStream) throws IOException {
        InputStream inStream = new FileInputStream(this.file);
        try {
            byte[] buffer = new byte[4096];
            // Local to each call, so a body written again starts counting from 0. For a 10000-byte
            // file read in full chunks, the listener sees 4096, 8192 and 10000.
            long uploaded = 0;
            int read;
            while ((read = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, read);
                uploaded += read;
                // The count covers what was handed to the stream, so it reaches the file length
                // once the whole file is written.
                if (listener != null) listener.onProgress(uploaded);
            }
            outStream.flush();
        } finally {
            inStream.close();
        }
    }
}
