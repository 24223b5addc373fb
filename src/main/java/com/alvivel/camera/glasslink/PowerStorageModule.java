/*
 * Fetches battery and storage information from the remote end and caches the latest values for the
 * UI. Each time the connection comes up, both requests go out. The replies fill the cached
 * strings, and a bare Message tells the registered Handler which group changed. The receiver then
 * reads the values through the getters, so each getter returns null until its matching reply has
 * arrived.
 */
package com.alvivel.camera.glasslink;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.solvodor.glasssync.services.SyncData;
import cn.solvodor.glasssync.services.SyncException;
import cn.solvodor.glasssync.services.SyncModule;

public class PowerStorageModule extends SyncModule {

	private static String tag = "PowerAndStorageModule";
	private static String moduleName = "power_storage";

	/**
	 * Set to false, so the onCreate log line is never emitted.
	 */
	private static boolean debug = false;

	/**
	 * Written only in onRetrive. used and total come from a type 4 reply, and message comes from a
	 * type 3 reply.
	 */
	private String used, total, message;

	private static PowerStorageModule instance;
	private boolean connected;
	private Context context;
	
	public static PowerStorageModule getInstance(Context context){
		if(instance == null){
			instance = new PowerStorageModule(context);
		}
		return instance;
	}

	private PowerStorageModule(Context context) {
		super(moduleName, context);
		this.context = context;
	}
	
	private Handler handler;
	
	public String getUsed(){
		return used;
	}
	
	public String getTotal(){
		return total;
	}
	
	public String getMessage(){
		return message;
	}

	@Override
	protected void onCreate() {
		if (debug)
			Log.d(tag, "SendDataModule onCreate ...");
	}

	@Override
	protected void onConnectionStateChanged(boolean is_connected) {
		super.onConnectionStateChanged(is_connected);
		connected = is_connected;

		// Both requests are repeated on every reconnect, so the cached values refresh after a link
		// drop.
		if(connected){
		    requestPowerInfo();
            requestStorageInfo();
		}
	}
	
	public void requestPowerInfo(){
		SyncData sync = new SyncData();
		// Outgoing type 1 asks for power information. Its answer comes back as type 3, not 1.
		sync.putInt("type", 1);
		
		try {
			send(sync);
		} catch (SyncException e) {
			Log.e(tag,"---send sync failed:"+e);
		}
	}
	
	public void requestStorageInfo(){
		SyncData sync = new SyncData();
        // Outgoing type 2 asks for storage information, and its answer comes back as type 4.
        sync.putInt("type", 2);
        
        try {
            send(sync);
        } catch (SyncException e) {
            Log.e(tag,"---send sync failed:"+e);
        }
	}
	
    public void setHandler(Handler h){
    	handler = h;
    }

	@Override
	protected void onRetrive(SyncData data) {
		super.onRetrive(data);

		int type = data.getInt("type");

		switch (type) {
		case 3: // battery state reply
			message = data.getString("msg");
			if(handler != null){
        		Message msg = handler.obtainMessage();
                // The Message carries only a code: 1 means the battery text changed and 2 means
                // storage changed. Its data is read through getMessage, getTotal and getUsed.
                msg.what = 1;
                handler.sendMessage(msg);
			}
			break;
		case 4: // storage info reply
			total = data.getString("total");
			used = data.getString("used");
			if(handler != null){
        		Message msg = handler.obtainMessage();
                msg.what = 2;
                handler.sendMessage(msg);
			}
			break;
		// Reply types other than 3 and 4 are ignored without storing or notifying anything.
		default:
			break;
		}
	}
	
	public void clearHandler(){
		handler = null;
	}
}
