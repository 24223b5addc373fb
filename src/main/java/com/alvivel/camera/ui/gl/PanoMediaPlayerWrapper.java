/*
 * Wraps one MediaPlayer that draws into a SurfaceTexture made from the renderer's texture id. The
 * state holder must be set before setDataSource, which takes its context from it; then prepare
 * starts asynchronous preparation, and onPrepared seeks to the pending start, reports the duration
 * and plays. Each decoded frame sets a flag in onFrameAvailable and requests a render; the GL side
 * then calls updateTexImage to latch it. The prepared flag guards the play, pause, seek and query
 * calls; stop, reset, error and release clear it.
 */
package com.alvivel.camera.ui.gl;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

/**
 * Plays a video onto the renderer's SurfaceTexture. States go into the PlayerStateHolder, and the
 * playback listener is told on the main thread. A prepared source starts playing by itself.
 */
public class PanoMediaPlayerWrapper implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceTexture.OnFrameAvailableListener {
    private static final String TAG = "PanoMediaPlayerWrapper";

    public interface SizeChangeListener {
        void resize(int width, int height);
    }

    /**
     * One player for the wrapper's whole life; after release() it cannot be used again.
     */
    private final MediaPlayer player = new MediaPlayer();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PlayerStateHolder stateHolder;
    private VideoController.PlaybackListener listener;
    private PanoViewWrapper.RenderRequestListener frameCallback;
    private SizeChangeListener sizeChangeListener;
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private boolean prepared;
    /**
     * Set on the frame callback and cleared in updateTexImage, possibly on different threads, so
     * both touch it under this object's lock.
     */
    private boolean frameAvailable;
    /**
     * Written by the frame callback and read through isRenderStarted elsewhere; once true it is
     * never cleared.
     */
    private volatile boolean renderStarted;
    /**
     * Used once: onPrepared seeks to it and sets it to 0, so a later source starts at 0 unless
     * setPosition sets it again.
     */
    private int startPosition;

    /**
     * @param startPosition where the next prepared source starts, in ms
     */
    public PanoMediaPlayerWrapper(int startPosition) {
        this.startPosition = startPosition;
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnVideoSizeChangedListener(this);
    }

    public void setStateHolder(PlayerStateHolder stateHolder) {
        this.stateHolder = stateHolder;
    }

    public void setPlaybackListener(VideoController.PlaybackListener listener) {
        this.listener = listener;
    }

    public void setFrameCallback(PanoViewWrapper.RenderRequestListener frameCallback) {
        this.frameCallback = frameCallback;
    }

    public void setSizeChangeListener(SizeChangeListener sizeChangeListener) {
        this.sizeChangeListener = sizeChangeListener;
    }

    /**
     * Called on the GL thread once the renderer has made its external texture.
     */
    public void setTextureId(int textureId) {
        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setOnFrameAvailableListener(this);
        // The player renders into this Surface; updateTexImage later moves each frame into the
        // texture.
        surface = new Surface(surfaceTexture);
        player.setSurface(surface);
    }

    /**
     * Latches the newest frame, if one came, and gives its texture transform.
     */
    public synchronized void updateTexImage(float[] stMatrix) {
        // Without a new frame the matrix array keeps whatever the caller already had in it.
        if (surfaceTexture != null && frameAvailable) {
            frameAvailable = false;
            surfaceTexture.updateTexImage();
            surfaceTexture.getTransformMatrix(stMatrix);
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture texture) {
        // Only the flag is held under the lock; the render request and main-thread post run
        // outside it.
        synchronized (this) {
            frameAvailable = true;
        }
        renderStarted = true;
        if (frameCallback != null) {
            frameCallback.onRenderRequested();
        }
        // One post per frame, so listener.onFrame runs on the main thread for every decoded frame.
        mainHandler.post(frameNotice);
    }

    /** Tells the listener of a frame, on the main thread. */
    private final Runnable frameNotice = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onFrame();
            }
        }
    };

    public boolean isRenderStarted() {
        return renderStarted;
    }

    public void setDataSource(Uri uri) {
        try {
            player.setDataSource(stateHolder.getContext(), uri);
        } catch (Exception e) {
            Log.e(TAG, "cannot open " + uri, e);
        }
    }

    public void prepare() {
        try {
            // Returns at once; onPrepared continues the work. IllegalStateException comes when the
            // player is not ready to prepare, for example with no data source set.
            player.prepareAsync();
        } catch (IllegalStateException e) {
            Log.e(TAG, "cannot prepare", e);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        stateHolder.setState(PlayerState.PREPARED);
        // Example: constructed with 5000, the first prepared source seeks to 5000 ms and the field
        // drops to 0.
        if (startPosition > 0) {
            player.seekTo(startPosition);
            startPosition = 0;
        }
        if (listener != null) {
            listener.onPrepared(player.getDuration());
        }
        // Playback starts without any call from the caller.
        play();
    }

    public void play() {
        if (prepared) {
            player.start();
            stateHolder.setState(PlayerState.PLAYING);
        }
    }

    public void pause() {
        // Only PLAYING is paused here, so a user pause or a completed video keeps its own state.
        if (prepared && stateHolder.getState() == PlayerState.PLAYING) {
            player.pause();
            stateHolder.setState(PlayerState.PAUSED);
        }
    }

    public void pauseByUser() {
        // Pauses in any prepared state; the PAUSED_BY_USER mark then makes pause() above do
        // nothing until play runs again.
        if (prepared) {
            player.pause();
            stateHolder.setState(PlayerState.PAUSED_BY_USER);
        }
    }

    public void stop() {
        if (prepared) {
            player.stop();
            prepared = false;
        }
        // IDLE is set even when the source was never prepared.
        stateHolder.setState(PlayerState.IDLE);
    }

    public void reset() {
        // The state holder is left as it was; a new setDataSource and prepare are needed before
        // playing.
        player.reset();
        prepared = false;
    }

    /**
     * Before the source is prepared this sets where it starts.
     */
    public void setPosition(int msec) {
        if (prepared) {
            player.seekTo(msec);
        } else {
            // Kept and applied in onPrepared.
            startPosition = msec;
        }
    }

    public void seekTo(int msec) {
        // Unlike setPosition, a seek before preparation is dropped.
        if (prepared) {
            player.seekTo(msec);
        }
    }

    public int getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    public int getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Leaving PLAYING here means a later pause() does nothing.
        stateHolder.setState(PlayerState.COMPLETE);
        if (listener != null) {
            listener.onComplete();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(TAG, "playback error " + what + ", " + extra);
        prepared = false;
        stateHolder.setState(PlayerState.IDLE);
        // Returning true marks the error handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if (sizeChangeListener != null) {
            sizeChangeListener.resize(width, height);
        }
    }

    public void release() {
        player.release();
        prepared = false;
        // Surface and texture are freed after the player, which then no longer writes into them.
        if (surface != null) {
            surface.release();
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
    }
}
