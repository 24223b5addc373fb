package com.alvivel.camera.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.mc.lg.CaNetworkUtils;

/**
 * The phone's Wi-Fi and hotspot as the glasses need them: the network they should join (the
 * phone's hotspot when it is on, else the Wi-Fi the phone is on) and whether there is one.
 */
public class DeviceInfo {
	/** The phone's hotspot name, as {@link #hotspotName(Context)} gives it. */
	public static String deviceCode;

	public static final int STATE_NOT_READY = 0;
	public static final int STATE_READY = 1;
	public static final int WIFI_AP_STATE_DISABLED = 11;
	public static final int WIFI_AP_STATE_ENABLED = 13;
	public static final int WIFI_AP_STATE_FAILED = 14;

	public enum WifiCipher {
		WIFICIPHER_NOPASS, WIFICIPHER_WEP, WIFICIPHER_WPA
	}

	private static DeviceInfo instance;
	private final Context context;
	private final WifiManager wifiManager;
	private Handler handler;

	/** Tells the handler 1 when the hotspot comes on, 2 when it fails. */
	private final BroadcastReceiver apReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			int state = intent.getIntExtra("wifi_state", WIFI_AP_STATE_DISABLED);
			if (handler != null && state == WIFI_AP_STATE_ENABLED) {
				handler.sendEmptyMessage(1);
			} else if (handler != null && state == WIFI_AP_STATE_FAILED) {
				handler.sendEmptyMessage(2);
			}
		}
	};

	private DeviceInfo(Context context) {
		this.context = context;
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * "MBCHOT" and the first five characters of the device id, or of the Android id where the phone
	 * gives no device id or doesn't let this app read it. For example, an id of 356938035643809
	 * gives MBCHOT35693.
	 */
	public static String hotspotName(Context context) {
		String id = null;
		try {
			id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (SecurityException e) {
			// Without the phone-state permission, and from Android 10 on, the device id can't be read.
		}
		if (id == null)
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return "MBCHOT" + id.substring(0, 5);
	}

	public static synchronized DeviceInfo getInstance(Context context) {
		if (instance == null) {
			instance = new DeviceInfo(context.getApplicationContext());
		}
		return instance;
	}

	public void setHandler(Handler h) {
		if (handler == null) {
			context.registerReceiver(apReceiver, new IntentFilter("android.net.wifi.WIFI_AP_STATE_CHANGED"));
		}
		handler = h;
	}

	public void release() {
		if (handler != null) {
			handler = null;
			context.unregisterReceiver(apReceiver);
		}
	}

	public boolean isWifiEnabled() {
		return wifiManager.isWifiEnabled();
	}

	public boolean isNetworkAvailable() {
		return "Net".equals(CaNetworkUtils.getNetworkStatus(context));
	}

	/** STATE_READY when the hotspot is on or the phone is on a Wi-Fi network. */
	public int getWifiState() {
		if (getWifiApState() == WIFI_AP_STATE_ENABLED || connectedWifi() != null) {
			return STATE_READY;
		}
		return STATE_NOT_READY;
	}

	public String getSsid(Context c) {
		if (getWifiApState() == WIFI_AP_STATE_ENABLED) {
			return getApSsid(c);
		}
		String ssid = connectedWifi();
		return ssid == null ? getApSsid(c) : ssid;
	}

	public String getPassword(Context c) {
		if (getWifiApState() == WIFI_AP_STATE_ENABLED) {
			return getApPassword(c);
		}
		WifiConfiguration config = savedConfig(connectedWifi());
		return config == null || config.preSharedKey == null ? "" : unquote(config.preSharedKey);
	}

	public int getSecurity(Context c) {
		if (getWifiApState() == WIFI_AP_STATE_ENABLED) {
			return getApCipherType(c);
		}
		return cipherOf(savedConfig(connectedWifi())).ordinal();
	}

	public int getWifiApState() {
		try {
			return wifiManager.getWifiApState();
		} catch (RuntimeException e) {
			return WIFI_AP_STATE_DISABLED;
		}
	}

	/** Turns the hotspot on under deviceCode, open or with the saved password. */
	public boolean enableWifiAp(WifiCipher cipher) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = deviceCode;
		if (cipher == WifiCipher.WIFICIPHER_NOPASS) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			config.preSharedKey = getApPassword(context);
		}
		try {
			return (Boolean) WifiManager.class.getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class)
					.invoke(wifiManager, config, true);
		} catch (Exception e) {
			return false;
		}
	}

	public String getApSsid(Context c) {
		WifiConfiguration config = apConfig();
		return config == null || config.SSID == null ? deviceCode : config.SSID;
	}

	public String getApPassword(Context c) {
		WifiConfiguration config = apConfig();
		return config == null || config.preSharedKey == null ? "" : config.preSharedKey;
	}

	public int getApCipherType(Context c) {
		return cipherOf(apConfig()).ordinal();
	}

	public boolean isCipher(WifiCipher cipher) {
		return getApCipherType(context) == cipher.ordinal();
	}

	private WifiConfiguration apConfig() {
		try {
			return wifiManager.getWifiApConfiguration();
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static WifiCipher cipherOf(WifiConfiguration config) {
		if (config == null) {
			return WifiCipher.WIFICIPHER_NOPASS;
		}
		if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)
				|| config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA2_PSK)) {
			return WifiCipher.WIFICIPHER_WPA;
		}
		return config.wepKeys[0] != null ? WifiCipher.WIFICIPHER_WEP : WifiCipher.WIFICIPHER_NOPASS;
	}

	/** The SSID the phone is connected to, unquoted, or null. */
	private String connectedWifi() {
		WifiInfo info = wifiManager.isWifiEnabled() ? wifiManager.getConnectionInfo() : null;
		if (info == null || info.getNetworkId() == -1 || info.getSSID() == null) {
			return null;
		}
		return unquote(info.getSSID());
	}

	private WifiConfiguration savedConfig(String ssid) {
		try {
			for (WifiConfiguration config : wifiManager.getConfiguredNetworks()) {
				if (ssid != null && ssid.equals(unquote(config.SSID))) {
					return config;
				}
			}
		} catch (RuntimeException e) {
		}
		return null;
	}

	private static String unquote(String s) {
		return s != null && s.length() > 1 && s.startsWith("\"") && s.endsWith("\"") ? s.substring(1, s.length() - 1) : s;
	}
}
