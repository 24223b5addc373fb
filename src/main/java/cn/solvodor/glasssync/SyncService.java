/*
 * Keeps one RFCOMM link to the locked glasses and moves frames of (module name, SyncData) between
 * it and the modules registered through the binder. connect(), disconnect(), every write and every
 * close are queued on the single link thread, so they run in call order and only that thread
 * touches mOut. Each open link gets its own reader thread, which hands incoming frames to the
 * module registered under the frame's name. When reading or writing fails, the link thread drops
 * the link and makes one attempt to reopen the locked address. mSocket, the currently open socket,
 * is what every queued task compares against to skip work meant for a link that is already gone.
 */
package cn.solvodor.glasssync;

import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.ParcelUuid;
import android.os.RemoteException;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cn.solvodor.glasssync.services.IModuleCallback;
import cn.solvodor.glasssync.services.ISyncService;
import cn.solvodor.glasssync.services.SyncData;

/**
 * Holds the RFCOMM link to the locked glasses and routes frames of (module name, SyncData) both
 * ways (format in SyncData). Connecting, writing and closing run on one link thread; a reader
 * thread per link hands incoming frames to the registered modules. A link lost without
 * disconnect() is retried once, with the Enviroment's toasts and notification.
 */
public class SyncService extends Service {
	private static final String TAG = "SyncService";
	/**
	 * Used for the RFCOMM socket when no Enviroment exists or its getUUID returns null.
	 */
	static final UUID DEFAULT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	/**
	 * Registered from binder threads and read from the reader thread, so every access locks the
	 * map itself; registering a name again replaces the earlier callback.
	 */
	private final Map<String, IModuleCallback> mModules = new HashMap<String, IModuleCallback>();
	/**
	 * One thread, so open, close and write tasks never overlap and run in the order they were
	 * queued.
	 */
	private final ExecutorService mLink = Executors.newSingleThreadExecutor();
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Non-null exactly while a link is open; volatile because isLinkUp and sendFrame read it off
	 * the link thread.
	 */
	private volatile BluetoothSocket mSocket;
	private DataOutputStream mOut;

	private final ISyncService.Stub mBinder = new ISyncService.Stub() {
		public boolean isConnected() {
			return isLinkUp();
		}

		public String getLockedAddress() {
			DefaultSyncManager manager = DefaultSyncManager.getDefault();
			return manager == null ? "" : manager.getLockedAddress();
		}

		// Always reports success; the callback gets frames from then on and is told of each later
		// state change.
		public boolean registModule(String name, IModuleCallback callback) {
			synchronized (mModules) {
				mModules.put(name, callback);
			}
			return true;
		}

		public boolean send(String name, SyncData content) {
			return sendFrame(name, content);
		}

		public boolean sendCMD(String name, SyncData content) {
			return sendFrame(name, content);
		}

		public void sendOnChannel(String name, SyncData content, ParcelUuid uuid) {
			sendFrame(name, content);
		}

		public boolean sendFile(String name, ParcelFileDescriptor pfd, String filePath, int attr) {
			return false;
		}

		public boolean sendFileByPath(String name, ParcelFileDescriptor pfd, String filePath,
				int attr, String rec) {
			return false;
		}

		public int getWaitingListSize(int attr) {
			return 0;
		}

		public void createChannel(String name, ParcelUuid uuid) {
		}

		public void destroyChannel(String name, ParcelUuid uuid) {
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// The manager binds this service in its constructor, so it normally exists by now; handing
		// it this instance runs any connect() that was queued before the service started.
		DefaultSyncManager manager = DefaultSyncManager.getDefault();
		if (manager != null) {
			manager.onServiceStarted(this);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	boolean isLinkUp() {
		return mSocket != null;
	}

	void connect(final String address) {
		mLink.execute(new Runnable() {
			public void run() {
				// Any open link is closed first, without telling the modules or broadcasting
				// ACTION_DISCONNECTED, so connecting again replaces the current link.
				closeLink();
				broadcastState(open(address) ? DefaultSyncManager.STATE_CONNECTED
						: DefaultSyncManager.STATE_DISCONNECTED);
			}
		});
	}

	void disconnect() {
		mLink.execute(new Runnable() {
			public void run() {
				dropLink();
			}
		});
	}

	/** On the link thread: closes the link, tells the modules if it was up, and says so. */
	private void dropLink() {
		// Modules hear of the drop only if a link was actually open; ACTION_DISCONNECTED is
		// broadcast either way.
		if (closeLink()) {
			notifyModules(false);
		}
		sendBroadcast(new Intent(DefaultSyncManager.ACTION_DISCONNECTED).setPackage(getPackageName()));
	}

	/** On the link thread. A connected link locks the address before modules hear of it. */
	private boolean open(String address) {
		try {
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			adapter.cancelDiscovery();
			BluetoothDevice device = adapter.getRemoteDevice(address);
			Enviroment env = Enviroment.sInstance;
			// Asks the Enviroment for type 0, client side.
			UUID uuid = env == null ? null : env.getUUID(0, false);
			final BluetoothSocket socket = device.createRfcommSocketToServiceRecord(
					uuid == null ? DEFAULT_UUID : uuid);
			// Blocks the link thread until the glasses answer or an IOException ends the attempt.
			socket.connect();
			mOut = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			final DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			// mOut is set before mSocket, so a write queued as soon as mSocket is non-null always
			// finds the stream.
			mSocket = socket;
			// commit() rather than apply(), so linkLost reads the new address even if the link
			// drops straight away.
			DefaultSyncManager.getDefault().setLockedAddress(address, true);
			// The reader keeps the socket it was started for, which lets linkLost tell whether the
			// loss belongs to the current link.
			new Thread(new Runnable() {
				public void run() {
					readLoop(socket, in);
				}
			}, "sync-reader").start();
			notifyModules(true);
			return true;
		} catch (IOException | RuntimeException e) {
			Log.e(TAG, "connect " + address + " failed: " + e);
			return false;
		}
	}

	private void readLoop(final BluetoothSocket socket, DataInputStream in) {
		try {
			// Runs until a read fails, which also happens when closeLink closes this socket.
			while (true) {
				String name = in.readUTF();
				SyncData data = SyncData.read(in);
				IModuleCallback callback;
				synchronized (mModules) {
					callback = mModules.get(name);
				}
				// Frames for a name nobody registered are logged and dropped, and reading goes on.
				if (callback == null) {
					Log.w(TAG, "no module " + name + " for " + data);
					continue;
				}
				try {
					// Called on the reader thread, so a slow callback delays every later frame;
					// SyncModule's callback only posts to its main thread and returns at once.
					callback.onRetrive(data);
				} catch (RemoteException e) {
					Log.e(TAG, name + ": " + e);
				}
			}
		} catch (IOException e) {
			// After disconnect() or a reconnect this socket is no longer mSocket, so linkLost
			// ignores it.
			mLink.execute(new Runnable() {
				public void run() {
					linkLost(socket);
				}
			});
		}
	}

	/**
	 * True means the frame was queued, not that it was written; false only when there is no link
	 * or data is null.
	 */
	private boolean sendFrame(final String name, final SyncData data) {
		final BluetoothSocket socket = mSocket;
		if (socket == null || data == null) {
			return false;
		}
		mLink.execute(new Runnable() {
			public void run() {
				// The link may have been closed or replaced between queuing this task and running
				// it.
				if (mSocket != socket) {
					return;
				}
				try {
					mOut.writeUTF(name);
					data.write(mOut);
					mOut.flush();
				} catch (IOException e) {
					Log.e(TAG, "write " + name + " failed: " + e);
					// A failed write is handled the same way as a failed read.
					linkLost(socket);
				}
			}
		});
		return true;
	}

	/** On the link thread: the glasses went away while the link was wanted. */
	private void linkLost(BluetoothSocket socket) {
		// A stale report from an older link changes nothing.
		if (mSocket != socket) {
			return;
		}
		dropLink();
		String address = DefaultSyncManager.getDefault().getLockedAddress();
		// With no locked address there is nothing to retry: toast -3 and stop.
		if (address.equals("")) {
			showRetryToast(-3);
			return;
		}
		showRetryToast(11);
		// A single attempt; on success open has already told the modules and locked the address
		// again.
		if (open(address)) {
			showRetryToast(0);
			broadcastState(DefaultSyncManager.STATE_CONNECTED);
		} else {
			// Toast -1, then the Enviroment's notification is posted with id 0, replacing any
			// earlier one.
			showRetryToast(-1);
			Enviroment env = Enviroment.sInstance;
			if (env != null && env.mResMgr != null) {
				((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
						.notify(0, env.mResMgr.getRetryFailedNotification());
			}
		}
	}

	/** On the link thread. Returns whether a link was open. */
	private boolean closeLink() {
		BluetoothSocket socket = mSocket;
		if (socket == null) {
			return false;
		}
		// Cleared before closing, so the reader's IOException and any queued writes see a
		// different socket and skip their work.
		mSocket = null;
		try {
			// Closing the buffered stream first tries to flush what is still buffered; errors from
			// either close are ignored.
			mOut.close();
		} catch (IOException e) {
		}
		try {
			socket.close();
		} catch (IOException e) {
		}
		return true;
	}

	private void notifyModules(boolean connected) {
		ArrayList<Map.Entry<String, IModuleCallback>> modules;
		synchronized (mModules) {
			// Callbacks run on a copy, outside the lock, so a module registering meanwhile does
			// not wait for them.
			modules = new ArrayList<Map.Entry<String, IModuleCallback>>(mModules.entrySet());
		}
		for (Map.Entry<String, IModuleCallback> module : modules) {
			try {
				module.getValue().onConnectionStateChanged(connected);
			} catch (RemoteException e) {
				Log.e(TAG, module.getKey() + ": " + e);
			}
		}
	}

	private void broadcastState(int state) {
		sendBroadcast(new Intent(DefaultSyncManager.ACTION_STATE_CHANGE)
				.putExtra(DefaultSyncManager.EXTRA_STATE, state).setPackage(getPackageName()));
	}

	/**
	 * Toasts are posted to the main thread because this runs on the link thread; nothing is shown
	 * when no Enviroment or ResourceManager exists.
	 */
	private void showRetryToast(final int code) {
		final Enviroment env = Enviroment.sInstance;
		if (env == null || env.mResMgr == null) {
			return;
		}
		mMainHandler.post(new Runnable() {
			public void run() {
				env.mResMgr.getRetryToast(code).show();
			}
		});
	}
}
