package com.alvivel.camera.ui.gl;

public interface VideoController {

    /**
     * Told by PanoMediaPlayerWrapper, on the main thread.
     */
    interface PlaybackListener {
        void onFrame();

        void onPrepared(int duration);

        void onComplete();
    }
}
