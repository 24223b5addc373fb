/*
 * Gets the A2DP and headset profile proxies from the default adapter and then calls their connect
 * or disconnect on the locked glasses. The proxies arrive asynchronously through the listener, so
 * until they do each call is only logged. The profile method is looked up by name at run time and
 * invoked with the locked address's device.
 */
package cn.solvodor.glasssync.devicemanager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import cn.solvodor.glasssync.DefaultSyncManager;

/**
 * The phone's audio links (A2DP and headset) to the locked glasses. The profile proxies come from
 * the adapter; connecting and disconnecting go through the profiles' connect/disconnect calls.
 */
public class GlassDetect {
	private static final String TAG = "GlassDetect";
	private static GlassDetect instance;
	private BluetoothProfile a2dp;
	private BluetoothProfile headset;

	private GlassDetect(Context context) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// Without a Bluetooth adapter no proxy is ever requested, so every later call only logs.
		if (adapter == null) {
			return;
		}
		BluetoothProfile.ServiceListener listener = new BluetoothProfile.ServiceListener() {
			public void onServiceConnected(int profile, BluetoothProfile proxy) {
				// Only A2DP and HEADSET are requested, so any other profile here is the headset.
				if (profile == BluetoothProfile.A2DP) {
					a2dp = proxy;
				} else {
					headset = proxy;
				}
			}

			public void onServiceDisconnected(int profile) {
				if (profile == BluetoothProfile.A2DP) {
					a2dp = null;
				} else {
					headset = null;
				}
			}
		};
		adapter.getProfileProxy(context, listener, BluetoothProfile.A2DP);
		adapter.getProfileProxy(context, listener, BluetoothProfile.HEADSET);
	}

	public static synchronized GlassDetect getInstance(Context context) {
		if (instance == null) {
			instance = new GlassDetect(context.getApplicationContext());
		}
		return instance;
	}

	public void set_a2dp_connect() {
		call(a2dp, "connect");
	}

	public void set_a2dp_disconnect() {
		call(a2dp, "disconnect");
	}

	public void set_audio_disconnect() {
		call(headset, "disconnect");
	}

	private void call(BluetoothProfile profile, String method) {
		DefaultSyncManager manager = DefaultSyncManager.getDefault();
		// Needs the proxy, the sync manager and a non-empty locked address; otherwise nothing is
		// called.
		if (profile == null || manager == null || manager.getLockedAddress().equals("")) {
			Log.w(TAG, method + ": no profile or no glasses");
			return;
		}
		try {
			BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(manager.getLockedAddress());
			// Any failure, such as a missing method or an exception thrown inside it, is logged
			// and not passed on.
			profile.getClass().getMethod(method, BluetoothDevice.class).invoke(profile, device);
		} catch (Exception e) {
			Log.w(TAG, method + " failed: " + e);
		}
	}
}
