/*
 * Requests CPU, RAM, version and boot-time details from the remote end of the sync channel, and
 * passes each reply to a single Handler. sendRequest sends only a numeric type. onRetrive reads
 * the same "type" key back and picks the matching field for that reply. It then posts a Message
 * whose what equals that type. Replies that arrive while no Handler is set are discarded.
 */
package com.alvivel.camera.glasslink;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.solvodor.glasssync.services.SyncData;
import cn.solvodor.glasssync.services.SyncException;
import cn.solvodor.glasssync.services.SyncModule;

public class AboutModule extends SyncModule implements SyncModule.ISyncServiceListener{
    private final String tag = "AboutModule";
    private static AboutModule instance;
    
    private final String cpuKey = "cpu";
    private final String ramKey = "ram";
    private final String versionKey = "version";
    private final String bootTimeKey = "boottime";
   
 
    /**
     * Set by ISyncServiceReady. It is only read by sendRequest, to decide whether to log a
     * warning.
     */
    private boolean bound;
    private Handler handler;
    
    private AboutModule(Context context) {
    	super("about_module",context);
    	setISyncServiceListener(this);
    }
    
    public static AboutModule getInstance(Context context){
    	if(instance == null){
    		instance = new AboutModule(context);
    	}
    	return instance;
    }
    

    @Override
    protected void onCreate() {
    	 
    }
    
    public void setHandler(Handler h){
    	handler = h;
    }
    
    public void clearHandler(){
    	handler = null;
    }

    @Override
    protected void onRetrive(SyncData data) {
        super.onRetrive(data);
      
        
        int request = data.getInt("type");
        Log.d(tag, "onRetrive :: request type = " + request);
        if(handler != null){
        	Message msg  = handler.obtainMessage();
        	// The reply type becomes what. For example, a reply of type 2 gives what 2 and obj set
        	// to the "ram" string.
        	msg.what = request;
        	switch (request) {
        	case 1:
        		msg.obj = data.getString(cpuKey);
        		break;
        	case 2:
        		msg.obj = data.getString(ramKey);
        		break;
        	case 3:
        		msg.obj = data.getString(versionKey);
        		break;
        	case 4:
        		// Boot time arrives as a boxed Long, while the other three values are Strings, so
        		// receivers must cast obj according to what.
        		msg.obj = data.getLong(bootTimeKey);
        		break;
        	}
        	// For a type outside 1 to 4, obj stays null but the Message is still posted.
        	handler.sendMessage(msg);
        	  
        }
    }
    
    /**
     * request data for CPU (1), RAM (2), Version (3) or BootTime (4)
     * @param request the requested info type
     */
    public void sendRequest(int request){
    	// When the service is not yet bound, the only effect is a log entry; the request is still
    	// built and sent.
    	if(!bound){
    		Log.e(tag, "sync service didn't bind ,try again later");
    	}
    	
    	SyncData sync = new SyncData();
    	sync.putInt("type", request);
    	
    	try {
			send(sync);
		} catch (SyncException e) {
			Log.e(tag,"---send sync failed:"+e);
		}
    }

	@Override
	public void ISyncServiceReady() {
		bound = true;
	}

}
