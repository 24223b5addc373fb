/*
 * Gives a subclass one named channel to the glasses through SyncService. The constructor binds the
 * service with the application context. When the binding comes up, the name is registered with
 * mCallback, then the service is stored, onCreate runs and the listener is told. The service's
 * calls arrive on other threads and are posted to the main thread before the subclass sees them.
 * send and isConnected throw SyncException until the binding is up.
 */
package cn.solvodor.glasssync.services;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import cn.solvodor.glasssync.SyncService;

/**
 * A named channel to the glasses. It binds the sync service, registers its name there, sends
 * through it, and gets the glasses' data and link changes back on the main thread.
 */
public abstract class SyncModule {
	private static final String TAG = "SyncModule";

	public interface ISyncServiceListener {
		void ISyncServiceReady();
	}

	private final String mName;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private ISyncService mService;
	private ISyncServiceListener mListener;

	/**
	 * Only posts, so the service's reader thread is never blocked by module code.
	 */
	private final IModuleCallback mCallback = new IModuleCallback.Stub() {
		public void onRetrive(final SyncData data) {
			mMainHandler.post(new Runnable() {
				public void run() {
					SyncModule.this.onRetrive(data);
				}
			});
		}

		public void onConnectionStateChanged(final boolean connected) {
			mMainHandler.post(new Runnable() {
				public void run() {
					SyncModule.this.onConnectionStateChanged(connected);
				}
			});
		}
	};

	private final ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder binder) {
			ISyncService service = ISyncService.Stub.asInterface(binder);
			if (service == null) {
				Log.e(TAG, mName + ": no sync service binder");
				return;
			}
			try {
				// Registration comes before mService is set, so if it fails the module stays
				// unbound and onCreate is never called.
				service.registModule(mName, mCallback);
			} catch (RemoteException e) {
				Log.e(TAG, mName + " can't register: " + e);
				return;
			}
			mService = service;
			onCreate();
			if (mListener != null) {
				mListener.ISyncServiceReady();
			}
		}

		public void onServiceDisconnected(ComponentName name) {
			// Until the system binds again, send and isConnected throw; a new onServiceConnected
			// registers the name again.
			mService = null;
		}
	};

	public SyncModule(String name, Context context) {
		mName = name;
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		app.bindService(new Intent(app, SyncService.class), mConnection, Context.BIND_AUTO_CREATE);
	}

	protected abstract void onCreate();

	protected void onRetrive(SyncData data) {
	}

	protected void onConnectionStateChanged(boolean is_connected) {
	}

	public void setISyncServiceListener(ISyncServiceListener listener) {
		mListener = listener;
		// A listener set after the binding is up is called at once; one set before is called from
		// onServiceConnected.
		if (listener != null && mService != null) {
			listener.ISyncServiceReady();
		}
	}

	public boolean isConnected() throws SyncException {
		if (mService == null) {
			throw new SyncException("sync service not bound");
		}
		try {
			return mService.isConnected();
		} catch (RemoteException e) {
			throw new SyncException(e.toString());
		}
	}

	public void send(SyncData data) throws SyncException {
		if (mService == null) {
			throw new SyncException("sync service not bound");
		}
		try {
			// The service answers false when no link is open, so sending with the glasses
			// disconnected throws here rather than returning quietly.
			if (!mService.send(mName, data)) {
				throw new SyncException(mName + ": glasses not connected");
			}
		} catch (RemoteException e) {
			throw new SyncException(e.toString());
		}
	}
}
