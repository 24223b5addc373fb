/*
 * Specializes Enviroment for the camera app. The constructor replaces the inherited mResMgr with a
 * resource manager that builds its retry notification and toasts from this app's strings, using
 * the context passed in. isWatch and getUUID give fixed answers.
 */
package com.alvivel.camera;

import android.app.Notification;
import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import cn.solvodor.glasssync.Enviroment;

import java.util.UUID;

public class CameraEnvironment extends Enviroment {
	CameraEnvironment(Context context) {
		super(context);
		mResMgr = new ResourceManager(context) {

			@SuppressWarnings("deprecation")
			@Override
			public Notification getRetryFailedNotification() {
				Notification.Builder builder = new Notification.Builder(mContext);
				builder.setSmallIcon(android.R.drawable.ic_dialog_alert);
				builder.setContentTitle(mContext.getString(R.string.timout_noti_title));
				builder.setContentInfo(mContext.getString(R.string.timout_noti_content));
				builder.setDefaults(Notification.DEFAULT_VIBRATE);
				Notification notification;
				// Notification.Builder has no build() before Jelly Bean, so getNotification is
				// used there; the ongoing flag keeps the alert from being swiped away.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					notification = builder.getNotification();
				} else {
					notification = builder.build();
				}
				notification.flags |= Notification.FLAG_ONGOING_EVENT;
				return notification;
			}

			@Override
			public Toast getRetryToast(int resultCode) {
				String message = "UNKNOW";
				// Codes 0, -3, 11 and -1 pick a string resource, -2 throws instead of returning a
				// toast, and any other code keeps the default text.
				switch (resultCode) {
					case 0:
						message = mContext.getString(R.string.retry_connect_success);
						break;
					case -3:
						message = mContext.getString(R.string.retry_connect_failed_with_no_address);
						break;
					case 11:
						message = mContext.getString(R.string.retry_connect);
						break;
					case -1:
						message = mContext.getString(R.string.retry_connect_failed);
						break;
					case -2:
						throw new IllegalArgumentException(
								"System module should ever not be disable.");
				}
				return Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
			}
		};
	}

	@Override
	public boolean isWatch() {
		return false;
	}

	@Override
	public UUID getUUID(int type, boolean server) {
		// Returns null for every type and both server values.
		return null;
	}

}
