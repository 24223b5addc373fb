package cn.solvodor.glasssync;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

/**
 * The app's handle on the link: which glasses are bound (locked, kept across restarts), connect
 * and disconnect. The link itself lives in {@link SyncService}. State changes are broadcast as
 * ACTION_STATE_CHANGE with EXTRA_STATE (12 connected, 10 not) and ACTION_DISCONNECTED.
 */
public class DefaultSyncManager {
	private static final String TAG = "DefaultSyncManager";
	public static final String ACTION_STATE_CHANGE = "receiver.action.STATE_CHANGE";
	public static final String ACTION_DISCONNECTED = "receiver.action.DISCONNECTED";
	public static final String EXTRA_STATE = "extra_state";
	public static final int STATE_CONNECTED = 12;
	public static final int STATE_DISCONNECTED = 10;
	private static final String KEY_LOCKED = "locked_address";

	private static DefaultSyncManager sDefault;

	final Context mContext;
	private final SharedPreferences mPrefs;
	SyncService mService;
	private String mPendingConnect;

	private final ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder binder) {
		}

		public void onServiceDisconnected(ComponentName name) {
		}
	};

	public DefaultSyncManager(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		mPrefs = mContext.getSharedPreferences("glass_sync", Context.MODE_PRIVATE);
		sDefault = this;
		mContext.bindService(new Intent(mContext, SyncService.class), mConnection, Context.BIND_AUTO_CREATE);
	}

	public static DefaultSyncManager getDefault() {
		return sDefault;
	}

	public static boolean isConnect() {
		return sDefault != null && sDefault.mService != null && sDefault.mService.isLinkUp();
	}

	public String getLockedAddress() {
		return mPrefs.getString(KEY_LOCKED, "");
	}

	public void setLockedAddress(String address) {
		setLockedAddress(address, false);
	}

	/** With now true the address is written before this returns, else in the background. */
	public void setLockedAddress(String address, boolean now) {
		SharedPreferences.Editor editor = mPrefs.edit().putString(KEY_LOCKED, address == null ? "" : address);
		if (now) {
			editor.commit();
		} else {
			editor.apply();
		}
	}

	/** Connects in the background; the result is broadcast. A connected link locks the address. */
	public void connect(String address) {
		if (mService == null) {
			Log.w(TAG, "sync service not started yet, connecting once it is");
			mPendingConnect = address;
			return;
		}
		mService.connect(address);
	}

	public void disconnect() {
		mPendingConnect = null;
		if (mService != null) {
			mService.disconnect();
		}
	}

	void onServiceStarted(SyncService service) {
		mService = service;
		if (mPendingConnect != null) {
			service.connect(mPendingConnect);
			mPendingConnect = null;
		}
	}
}
