/*
 * Wraps an HTTP entity so that writing it reports the running byte count to an
 * UploadProgressListener after each write.
 */
package com.alvivel.camera.upload;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

public class ProgressHttpEntity extends HttpEntityWrapper {

    private final UploadProgressListener listener;

    public ProgressHttpEntity(final HttpEntity entity, final UploadProgressListener listener) {
        super(entity);
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        // A stream that already counts is used as is, so nested wrapping does not report bytes
        // twice. Each writeTo call otherwise gets a fresh counter starting at zero.
        this.wrappedEntity.writeTo(out instanceof ProgressOutputStream ? out
                : new ProgressOutputStream(out, listener));
    }

    public static class ProgressOutputStream extends FilterOutputStream {

        private final UploadProgressListener listener;
        private long bytesWritten;

        ProgressOutputStream(final OutputStream out, final UploadProgressListener listener) {
            super(out);
            this.listener = listener;
            this.bytesWritten = 0;
        }

        @Override
        public void write(byte[] buffer, int offset, int length) throws IOException {
            // FilterOutputStream would otherwise write the array one byte at a time, so this
            // override passes the chunk through whole and counts it once, after the write
            // succeeds.
            out.write(buffer, offset, length);
            bytesWritten += length;
            listener.onProgress(bytesWritten);
        }

        @Override
        public void write(int oneByte) throws IOException {
            out.write(oneByte);
            bytesWritten++;
            listener.onProgress(bytesWritten);
        }
    }
}
