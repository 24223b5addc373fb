/*
 * Playback states that PanoMediaPlayerWrapper stores in its PlayerStateHolder.
 */
package com.alvivel.camera.ui.gl;

public enum PlayerState {
    IDLE, PREPARED, PLAYING, PAUSED, PAUSED_BY_USER, COMPLETE
}
