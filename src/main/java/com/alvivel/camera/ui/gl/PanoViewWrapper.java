/*
 * Wraps a GLSurfaceView and a PanoRenderer to play panoramic video. Instances come from create,
 * then setSurfaceView, then setSource, which runs initialize to build the renderer, the
 * PanoMediaPlayerWrapper and one PlayerStateHolder that both of them share. The player wrapper
 * asks for each frame through a RenderRequestListener that calls requestRender on the view. pause
 * and resume forward the activity lifecycle to the view and pause or restart playback according to
 * the shared state. play, playFrom and replay reset the player and load a new source.
 */
package com.alvivel.camera.ui.gl;

import android.content.Context;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;

import com.alvivel.camera.ui.render.PanoRenderer;

public class PanoViewWrapper {
    public static String TAG = "PanoViewWrapper";

    private Context context;
    private GLSurfaceView surfaceView;
    private PanoRenderer renderer;
    /**
     * Player wrapper that release sets to null; the null checks in pause and resume test for that.
     */
    private PanoMediaPlayerWrapper controller;
    private PlayerStateHolder playerState;
    /**
     * Projection handed to the renderer constructor in initialize; later changes go through
     * setProjection instead.
     */
    private int projectionType;


    /**
     * The context is kept for initialize, which setSource calls with it.
     */
    private PanoViewWrapper(Context context, int projection){
        this.context = context;
        this.projectionType = projection;
    }

    /**
     * Requires setSurfaceView to have been called first, because initialize configures that view.
     * The url is parsed into a Uri, and the method returns this so calls can be chained.
     */
    public PanoViewWrapper setSource(String url, int width, int height, int startPosition, PlayerState state){
        Uri source = Uri.parse(url);
        initialize(this.context, source, width, height, startPosition, state);
        return this;
    }

    /**
     * 构造GLSurfaceView播放参数, 准备工作就位
     * @param context: 当前活动
     * @param source: 视频路径
     * @param width: 播放视图的宽度
     * @param height: 播放视图的高度
     * @param startPosition: 开始播放的位置(ms)
     * @param state: 当前视频播放器状态
     */
    private void initialize(Context context, Uri source, int width, int height, int startPosition,
                            PlayerState state){
        // GLSurfaceView needs the client version set before setRenderer, so this call must stay
        // ahead of the setRenderer call below.
        surfaceView.setEGLContextClientVersion(2);
        playerState = new PlayerStateHolder(context);
        renderer = new PanoRenderer(context, projectionType, width, height);
        controller = new PanoMediaPlayerWrapper(startPosition);
        controller.setStateHolder(playerState);
        controller.setFrameCallback(new RenderRequestListener() {
            @Override
            public void onRenderRequested() {
                surfaceView.requestRender();
            }
        });
        playerState.setState(state);
        // A source is loaded here only when the caller passes PREPARED: the state drops to IDLE,
        // then setDataSource and prepare run. Any other state is only recorded and nothing is
        // loaded.
        if (state.equals(PlayerState.PREPARED)){
            playerState.setState(PlayerState.IDLE);
            controller.setDataSource(source);
            controller.prepare();
        }
        // The renderer and the controller are given the same PlayerStateHolder instance, so both
        // read one shared state.
        renderer.setPlayerStateHolder(playerState).setPlayerWrapper(controller).attachToPlayer();
        surfaceView.setRenderer(renderer);
        surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        surfaceView.setClickable(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            // setPreserveEGLContextOnPause exists only from API 11, hence the version check.
            surfaceView.setPreserveEGLContextOnPause(true);
        }
    }

    /**
     * The GL thread is paused first. Playback is paused only if the shared state is PLAYING, and
     * after release the controller is null, so only the view is paused.
     */
    public void pause(){
        surfaceView.onPause();
        if (controller != null && playerState.getState() == PlayerState.PLAYING){
            controller.pause();
        }
    }

    public void resume(){
        surfaceView.onResume();
        if (controller != null && playerState.getState() == PlayerState.PAUSED){
            controller.play();
        }
    }

    /**
     * Resets the player and loads the url from scratch, then starts at position 0. replay runs the
     * same sequence, and playFrom differs only in the start position it seeks to.
     */
    public void play(Uri url){
        playerState.setState(PlayerState.IDLE);
        controller.reset();
        controller.setDataSource(url);
        controller.prepare();
        controller.setPosition(0);
        controller.play();
    }

    public void playFrom(Uri url, int pos){
        playerState.setState(PlayerState.IDLE);
        controller.reset();
        controller.setDataSource(url);
        controller.prepare();
        controller.setPosition(pos);
        controller.play();
    }

    public void replay(Uri url){
        playerState.setState(PlayerState.IDLE);
        controller.reset();
        controller.setDataSource(url);
        controller.prepare();
        controller.setPosition(0);
        controller.play();
    }

    /**
     * Seeks the source that is already loaded back to 0 and plays it, without resetting or
     * reloading.
     */
    public void restart(){
        controller.seekTo(0);
        controller.play();
    }

    /**
     * Nulling the controller makes later pause and resume skip their playback calls. The renderer
     * is released but its reference is kept.
     */
    public void release(){
        if (controller != null){
            controller.release();
            controller = null;
        }
        if (renderer != null){
            renderer.release();
        }
    }

    public PanoMediaPlayerWrapper getController(){
        return controller;
    }

    public PlayerStateHolder getPlayerState(){
        return playerState;
    }

    public PanoViewWrapper setSurfaceView(GLSurfaceView view){
        this.surfaceView = view;
        return this;
    }

    public static PanoViewWrapper create(Context context, int projection){
        return new PanoViewWrapper(context, projection);
    }

    public void setProjection(int projection){
        renderer.setViewMode(projection);
    }

    public void toggleAutoSpin(){
        renderer.toggleAutoSpin();
    }

    public PanoRenderer getRenderer(){
        return renderer;
    }

    /**
     * Callback given to the player wrapper; each call asks the GLSurfaceView for one more frame.
     */
    public interface RenderRequestListener{
        void onRenderRequested();
    }
}
