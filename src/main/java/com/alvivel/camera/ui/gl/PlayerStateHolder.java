/*
 * Holds one mutable PlayerState, null until setState is called, together with its Context;
 * PanoViewWrapper shares one instance between its renderer and its player.
 */
package com.alvivel.camera.ui.gl;

import android.content.Context;

public class PlayerStateHolder {
    private Context context;
    private PlayerState state;

    public PlayerStateHolder(Context context){
        this.context = context;
    }

    public Context getContext(){
        return context;
    }

    public PlayerState getState(){
        return state;
    }

    public void setState(PlayerState state){
        this.state = state;
    }
}
