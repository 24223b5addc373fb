/*
 * Keeps one shared manager, created on the first call; every getInstance call then replaces its
 * stored Context.
 */
package com.alvivel.camera.wxapi;

import android.content.Context;

public class WxApiManager {
	
	public static WxApiManager instance;
	
	private Context context;
	
	
	public static WxApiManager getInstance(Context context){
		if(instance==null){
			instance = new WxApiManager();
		}
		instance.context = context;
		
		return instance;
	}
	
	

}
