package com.alvivel.camera.glasslink;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import cn.solvodor.glasssync.services.SyncData;
import cn.solvodor.glasssync.services.SyncException;
import cn.solvodor.glasssync.services.SyncModule;

/**
 * The live view's module to the glasses. Command 0 starts the glasses' stream when they are idle
 * and stops it while they stream. Replies reach the Handler as what 3 (obj: the stream's path),
 * 1 (the glasses' Wi-Fi dropped) and 2 (the glasses finished).
 */
public class GlassLinkManager extends SyncModule {
    private final String tag = "GlassLinkManager";
    private static GlassLinkManager instance;

    private Handler handler;

    private GlassLinkManager(Context context) {
        super("live_module", context);
    }

    public static GlassLinkManager getInstance(Context context) {
        if (instance == null) {
            instance = new GlassLinkManager(context);
        }
        return instance;
    }

    @Override
    protected void onCreate() {
    }

    public void setHandler(Handler h) {
        handler = h;
    }

    /** Drops the Handler; the link itself stays for the next live session. */
    public void release() {
        handler = null;
    }

    public void sendLiveCommand(int cmd) {
        SyncData data = new SyncData();
        data.putInt("type", 1);
        data.putInt("cmd", cmd);
        try {
            send(data);
        } catch (SyncException e) {
            Log.e(tag, "live command not sent", e);
        }
    }

    @Override
    protected void onRetrive(SyncData data) {
        super.onRetrive(data);
        int type = data.getInt("type");
        if (handler != null) {
            handler.obtainMessage(type, data.getString("path")).sendToTarget();
        }
    }
}
