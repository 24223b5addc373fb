package com.alvivel.camera;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import cn.solvodor.glasssync.services.SyncException;
import cn.solvodor.glasssync.services.SyncModule;

/** Helpers that the Robolectric tests share. */
public final class AppTests {
	private AppTests() {
	}

	/** Runs the main looper's due tasks until the condition holds: 500 tries, 20 ms apart, then fails "timed out". */
	public static void await(Callable<Boolean> condition) throws Exception {
		await(condition, 500, null);
	}

	/** As {@link #await(Callable)}, in the given tries, each moving the main looper's clock on by advance (null: not at all). */
	public static void await(Callable<Boolean> condition, int tries, Duration advance) throws Exception {
		for (int i = 0; i < tries; i++) {
			if (advance == null) {
				shadowOf(Looper.getMainLooper()).idle();
			} else {
				shadowOf(Looper.getMainLooper()).idleFor(advance);
			}
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** Waits until each module has registered its name with the sync service (isConnected throws till then). */
	public static void registered(SyncModule... modules) throws Exception {
		await(() -> {
			try {
				for (SyncModule module : modules) {
					module.isConnected();
				}
				return true;
			} catch (SyncException e) {
				return false;
			}
		});
	}

	/** Puts the phone on the Wi-Fi network HomeWifi. */
	public static WifiManager onHomeWifi(Context app) {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("HomeWifi");
		shadowOf(info).setNetworkId(1);
		shadowOf(wifi).setConnectionInfo(info);
		return wifi;
	}

	/** The app's singletons outlive a test in Robolectric: drops each class's static instance, so that it is made anew for this test's app. */
	public static void freshSingletons(Class<?>... classes) throws Exception {
		for (Class<?> c : classes) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
	}
}
