package com.alvivel.camera.ui.gl;

/**
 * The album's name for VideoController.
 */
public interface PlaybackController extends VideoController {

    interface PlaybackListener extends VideoController.PlaybackListener {
    }
}
