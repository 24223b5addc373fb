/*
 * Asks the user to confirm unbinding, then drops the device link and leaves the current screen. On
 * confirm, the same dialog switches to a progress state, the GlassDetect audio and a2dp
 * disconnects are requested, and a worker thread calls the sync manager. When the worker finishes,
 * it sends a message to a Handler built on the constructing thread's looper. That Handler closes
 * the dialog, opens UnbindSlideMenuActivity, finishes this activity and cancels notification 0.
 */
package com.alvivel.camera.util;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import cn.solvodor.glasssync.DefaultSyncManager;
import cn.solvodor.glasssync.devicemanager.GlassDetect;

import com.alvivel.camera.R;
import com.alvivel.camera.ui.UnbindSlideMenuActivity;
import com.alvivel.camera.util.sweetdialog.SweetDialog;

public class UnbindController {
    /**
     * A compile-time constant, so it can serve as the case label in the handler.
     */
    private final int unbindWhat = 1;
    private Activity activity;
    private DefaultSyncManager syncManager;
    /**
     * One dialog is reused for both the confirmation and the progress stage.
     */
    SweetDialog dialog;

    public UnbindController(Activity activity) {
        this.activity = activity;
        syncManager = DefaultSyncManager.getDefault();
        dialog = new SweetDialog(this.activity);
    }

    /** 解绑 */
    public void showUnbindDialog() {
        dialog.setMessageText(R.string.unbind);
        dialog.setCancelButton(R.string.cancel, null);
        dialog.setConfirmButton(R.string.ok, new SweetDialog.OnButtonClickListener() {
            @Override
            public void onClick(SweetDialog sweetDialog) {
                dialog.showProgress();
                dialog.setMessageText(R.string.unbonding);
                GlassDetect glassDetect = GlassDetect.getInstance(activity.getApplicationContext());
                //远端设备断开连接
                glassDetect.set_audio_disconnect();
                glassDetect.set_a2dp_disconnect();
                unbindInBackground();
            }
        }).show();
    }

    /** 后台方式解绑 */
    private void unbindInBackground() {
        new Thread(
                new Runnable() {
                    public void run() {
                        try {
                            // Sets the locked address, waits one second, then disconnects, all off
                            // the main thread so the dialog keeps rendering.
                            syncManager.setLockedAddress("", true);
                            try {
                                Thread.sleep(1000L);
                            } catch (Exception e) {
                            }
                            syncManager.disconnect();
                            handler.sendEmptyMessage(unbindWhat);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        ).start();
    }


    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {

                case unbindWhat:
                    dialog.stopProgress();
                    dialog.dismiss();
                    Intent intent = new Intent(activity, UnbindSlideMenuActivity.class);
                    activity.startActivity(intent);
                    activity.finish();
                    cancelNotification();
                    break;
            }
        }
    };

    private void cancelNotification() {
        NotificationManager manager = (NotificationManager) activity.getSystemService(activity
                .NOTIFICATION_SERVICE);
        manager.cancel(0);
    }
}
