/*
 * Streams a file as an OkHttp request body in 2048-byte chunks, with the media type given to the
 * constructor, and reports upload progress to an optional listener.
 */
package com.brirolor.auction.network;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

public class ProgressRequestBody extends RequestBody {

    private File mFile;
    private UploadCallbacks mListener;

    /**
     * Set to false only after a writeTo call finishes without an exception, so a first write that
     * fails leaves progress reporting off for the next attempt.
     */
    boolean readFromDisk  = true;

    private String mediaType;

    public ProgressRequestBody(final File file, String contemtType, final  UploadCallbacks listener) {
        mFile = file;
        mediaType = contemtType;
        mListener = listener;
    }

    public ProgressRequestBody(final File image, final  UploadCallbacks listener) {
       this(image, "image/*", listener);
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse(mediaType);
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long fileLength = mFile.length();
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        FileInputStream in = new FileInputStream(mFile);
        long uploaded = 0;

        try {
            int read;
            while ((read = in.read(buffer)) != -1) {

                // progress is reported only after the first full write
                if(!readFromDisk&&mListener!=null) {
                    // Progress is reported before the chunk is counted, so a 5000-byte file
                    // reports 0, 2048 and 4096 out of 5000, but never the full total.
                    mListener.onProgressUpdate(uploaded, fileLength);
                }

                uploaded += read;
                sink.write(buffer, 0, read);
            }
        } finally {
            // Closes the file even when a read or a sink write throws.
            in.close();
        }
        readFromDisk = false;
    }

    public interface UploadCallbacks {
        void onProgressUpdate(long actual, long max);
        void onError();
    }

    private static final int DEFAULT_BUFFER_SIZE = 2048;
}
