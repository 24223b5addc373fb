/*
 * Keeps settings in sync with the remote end in both directions. The send methods each wrap one
 * numeric type and its fields in a SyncData and send it. Any SyncException is logged and dropped.
 * Incoming replies are dispatched on their type: some are saved to PrefsHelper or the "SETTING"
 * preferences, one is rebroadcast as an Intent, and others are fanned out to every registered
 * Handler through notifyHandlers. Connection changes also produce a state request or a
 * notification.
 */
package com.alvivel.camera.glasslink;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.solvodor.glasssync.devicemanager.GlassDetect;
import cn.solvodor.glasssync.services.SyncData;
import cn.solvodor.glasssync.services.SyncException;
import cn.solvodor.glasssync.services.SyncModule;

import com.alvivel.camera.util.PrefsHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class SettingModule extends SyncModule implements SyncModule.ISyncServiceListener{
    private final String tag = "SettingModule";
    private static SettingModule instance;
    private static String moduleName = "setting_module";

    private Context context = null;
    /**
     * Keyed by caller name. Registering a name again replaces its previous Handler, and every
     * entry receives every notification.
     */
    private HashMap<String, Handler> handlers = new HashMap<String, Handler>();
   
 
    private String ip;
    private boolean bound;
    
    private SettingModule(Context context) {
        super(moduleName,context);
        setISyncServiceListener(this);
        this.context = context;
    }
    
    public static SettingModule getInstance(Context context){
        if(instance == null){
            instance = new SettingModule(context);
        }
        return instance;
    }
    

    @Override
    protected void onCreate() {
    	
    }
    
    public void registerHandler(String name, Handler h){
        handlers.put(name, h);
    }
    
    public void unregisterHandler(String name){
        handlers.remove(name);
    }

    @Override
    protected void onConnectionStateChanged(boolean is_connected) {
        super.onConnectionStateChanged(is_connected);
        
        if(is_connected){
            requestGlassState();
        }else{
            // On disconnect, handlers get the same shape as a type 9 camera-state reply (1003,
            // arg1 9), but with an empty state string.
            notifyHandlers(1003, 9, "");
        }
    }

    // handler codes: 1001 = setting changed, 1003 = glass camera state
    @Override
    protected void onRetrive(SyncData data) {
        super.onRetrive(data);
        // A fresh editor is made for every reply. Only cases 3, 10 and 12 write and commit through
        // it.
        SharedPreferences.Editor editor = context.getSharedPreferences("SETTING", Context.MODE_PRIVATE).edit();
        
        int type = data.getInt("type");
        switch (type) {
        // Types 1, 2, 5, 11 and 15 each store one value under a PrefsHelper key and then send 1001
        // with arg1 set to the type. Types 1, 2, 5 and 15 default to false when "enable" is
        // absent.
        case 1:
            PrefsHelper.putBoolean("KEY_VIDEO_WATER_MARK", data.getBoolean("enable", false));
            notifyHandlers(1001, type, null);
            break;
        case 2:
            PrefsHelper.putBoolean("KEY_PICTURE_WATER_MARK", data.getBoolean("enable", false));
            notifyHandlers(1001, type, null);
            break;
        case 5:
            PrefsHelper.putBoolean("KEY_LIVE_AUDIO", data.getBoolean("enable", false));
            notifyHandlers(1001, type, null);
            break;
        case 11:
            // The reply carries the minutes under "values", while setMinutes sends them under
            // "minutes".
            PrefsHelper.putString("KEY_SUBSECTION", data.getString("values"));
            notifyHandlers(1001, type, null);
            break;
        case 3:
        	// The language is saved without notifying handlers.
        	editor.putInt("language", data.getInt("language"));
        	editor.commit();
        	break;
        case 10: {
        	editor.putBoolean("bt_ime", data.getBoolean("enable", false));
        	editor.commit();
        	notifyHandlers(1001, type, null);
        	break;}
        case 101:
            // The ip is kept in a field so that hasIp and getIp can report it later. It is also
            // broadcast together with the SSID and reason as a "glass_wifi_ap_changed" Intent, not
            // sent through the handlers.
            ip = data.getString("ip");
            String ssid = data.getString("connected_ssid");
            int reason = data.getInt("reason");
            Intent intent = new Intent("glass_wifi_ap_changed");
            intent.putExtra("ip", ip);
            intent.putExtra("connected_ssid", ssid);
            intent.putExtra("reason", reason);
            context.sendBroadcast(intent);
            break;
        case 9:
        	notifyHandlers(1003, type, data.getString("glass_camera_state"));
        	break;
        case 12:
        	boolean a2dp = data.getBoolean("glass_a2dp_state", false);
        	editor.putBoolean("last_a2dp_state",a2dp);
        	editor.commit();
        	// The a2dp state is always saved, but GlassDetect is told about it only when the state
        	// is true.
        	if(a2dp){
        		GlassDetect.getInstance(context).set_a2dp_connect();
        	}
        	break;
        case 14:
        	notifyHandlers(1001, type, data.getString("connected_ssid", ""));
        	break;
        case 16:
            // The resolution is stored without notifying any handler. The outgoing key for it is
            // "resolution", but the reply uses "values".
            PrefsHelper.putString("KEY_RESOLUTION", data.getString("values"));
            break;
            
        case 15:
        	PrefsHelper.putBoolean("KEY_CAMERA_MODE", data.getBoolean("enable", false));
            notifyHandlers(1001, type, null);
        	break;
        case 13:
            // The new password is saved only when "verify_pwd" is true. Handlers are notified
            // either way and receive the whole SyncData as obj.
            if(data.getBoolean("verify_pwd", false)){
                SharedPreferences pref = context.getSharedPreferences("remoteLive", Context.MODE_PRIVATE);
                SharedPreferences.Editor configEditor = pref.edit();                
                configEditor.putString("pwd", data.getString("remotelive_newpwd"));
                configEditor.commit();
            }
            notifyHandlers(1001, type, data);
        }
    }

    private void notifyHandlers(int what, int type, Object obj) {
        for(Map.Entry<String, Handler> entry : handlers.entrySet()){
            Handler handler = entry.getValue();
            // Each Message is obtained from its own handler, so one Message is never shared across
            // handlers.
            Message msg = handler.obtainMessage();
            msg.what = what;
            msg.arg1 = type;
            msg.obj = obj;
            handler.sendMessage(msg);
        }
    }
    
    public void sendBooleanSetting(int type,boolean enable){
        // When unbound, this only logs; the setting is still sent.
        if(!bound){
            Log.e(tag, "sync service didn't bind ,try again later");
        }
        
        SyncData sync = new SyncData();
        sync.putInt("type", type);
        sync.putBoolean("enable", enable);
        
        try {
            send(sync);
        } catch (SyncException e) {
            Log.e(tag,"---send sync failed:"+e);
        }
    }
  
    /**
     * Uses type 8 and carries ssid, password and the security code exactly as given.
     */
    public void sendWifiConfig(String ssid, String password, int security){		
		SyncData data = new SyncData();
		data.putInt("type", 8);
		data.putString("ssid", ssid);
		data.putString("password", password);
		data.putInt("security", security);
		try {
			send(data);
		} catch (SyncException e) {
			Log.e(tag,""+e);
		}
    }
    
	/**
	 * set Subsection video minutes
	 */
	public void setMinutes(String minutes){
	    Log.i(tag, "---setMinutes :: minutes = " + minutes);
		SyncData sync = new SyncData();
		sync.putInt("type", 11);
		sync.putString("minutes", minutes);
		
		try {
			send(sync);
		} catch (SyncException e) {
			Log.e(tag,"---send sync failed:"+e);
		}
	}
	
    public void setVideoResolution(String resolution) {
        Log.i(tag, "---setVideoResolution :: resolution = " + resolution);
        SyncData sync = new SyncData();
        sync.putInt("type", 16);
        sync.putString("resolution", resolution);

        try {
            send(sync);
        } catch (SyncException e) {
            Log.e(tag,"---send sync failed:"+e);
        }
    }

	/**
	 * synchronize system-time to glass
	 */
	public void syncTime(){
		String time = "" + System.currentTimeMillis();
		String timeZone = TimeZone.getDefault().getID();
		SyncData sync = new SyncData();
		sync.putInt("type", 6);
		// The time is sent as milliseconds and zone ID joined by a comma, for example "12345,UTC".
		sync.putString("time", time +","+timeZone);
		
		try {
			send(sync);
		} catch (SyncException e) {
			Log.e(tag,"---send sync failed:"+e);
		}
	}

    public void setCaptureMode(int mode) {
        SyncData sync = new SyncData();
        // Uses type 7, with the mode stored under "capture".
        sync.putInt("type", 7);
        sync.putInt("capture", mode);
        try {
            send(sync);
        } catch (SyncException e) {
            Log.e(tag, "" + e);
        }
    }

    public void requestGlassState() {
        SyncData data = new SyncData();
        // Uses type 9, the same type the camera-state reply comes back with.
        data.putInt("type", 9);
        try {
            send(data);
        } catch (SyncException e) {
            Log.e(tag, "" + e);
        }
    }

	@Override
	public void ISyncServiceReady() {
		bound = true;
	}
	
	public boolean hasIp(){
		// Stays false until a type 101 reply has stored a non-null ip.
		return ip != null;
	}
	
	public String getIp(){
		return ip;
	}
	
	public void sendInitialSettings(){
        // Turns the picture watermark (2) and video watermark (1) on and live audio (5) off, then
        // sends the stored segment minutes, falling back to "2" when none are stored.
        sendBooleanSetting(2, true);
        sendBooleanSetting(1, true);
        sendBooleanSetting(5, false);
        setMinutes(PrefsHelper.getString("KEY_SUBSECTION","2"));
	}

	public void requestConnectedSsid() {
        SyncData data = new SyncData();
        // Uses type 14. The answer is forwarded to handlers as 1001 with the SSID, or "" if the
        // reply has none.
        data.putInt("type", 14);
        try {
            send(data);
        } catch (SyncException e) {
        	Log.e(tag,"---send sync failed:"+e);
        }
	}

}
