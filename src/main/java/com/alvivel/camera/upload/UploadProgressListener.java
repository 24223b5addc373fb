/*
 * Callback receiving the cumulative number of bytes written so far.
 */
package com.alvivel.camera.upload;

public interface UploadProgressListener {
    void onProgress(long transferred);
}
