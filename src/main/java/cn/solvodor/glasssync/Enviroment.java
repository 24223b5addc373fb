package cn.solvodor.glasssync;

import android.app.Notification;
import android.content.Context;
import android.widget.Toast;

import java.util.UUID;

/**
 * What the app tells the sync layer: the link's UUID and the retry notification and toasts. The
 * app creates one subclass at start; the sync service uses the last one created.
 */
public abstract class Enviroment {
	static Enviroment sInstance;

	protected Context mContext;
	protected ResourceManager mResMgr;

	public Enviroment(Context context) {
		mContext = context;
		sInstance = this;
	}

	public abstract boolean isWatch();

	/** The link's UUID, or null for the sync layer's default. */
	public abstract UUID getUUID(int type, boolean server);

	public static abstract class ResourceManager {
		protected Context mContext;

		public ResourceManager(Context context) {
			mContext = context;
		}

		/** Shown with id 0 when reconnecting after a lost link fails. */
		public abstract Notification getRetryFailedNotification();

		/** 11 retrying, 0 reconnected, -1 failed, -3 no locked address. */
		public abstract Toast getRetryToast(int resultCode);
	}
}
