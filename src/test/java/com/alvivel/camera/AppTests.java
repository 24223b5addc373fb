package com.alvivel.camera;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.concurrent.Callable;

import cn.solvodor.glasssync.DefaultSyncManager;
import cn.solvodor.glasssync.services.SyncException;
import cn.solvodor.glasssync.services.SyncModule;
import standin.Glasses;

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

	/** Closes the link to the glasses stand-in and waits till both ends are down: a link left open would outlive the test's app. */
	public static void unlink() throws Exception {
		DefaultSyncManager.getDefault().disconnect();
		await(() -> !DefaultSyncManager.isConnect() && !Glasses.get().isLinked());
	}

	/** The user turns the phone's hotspot on or off (Robolectric's Wi-Fi service has none). */
	public static void hotspot(Context app, boolean on) throws Exception {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		Object service = ReflectionHelpers.getField(wifi, "mService");
		if (Proxy.isProxyClass(service.getClass()) && Proxy.getInvocationHandler(service) instanceof Hotspot) {
			service = ((Hotspot) Proxy.getInvocationHandler(service)).real;
		}
		Class<?> api = Class.forName("android.net.wifi.IWifiManager");
		ReflectionHelpers.setField(wifi, "mService",
				Proxy.newProxyInstance(api.getClassLoader(), new Class<?>[] { api }, new Hotspot(service, on)));
	}

	/** The Wi-Fi service with the hotspot's state answered here. */
	private static final class Hotspot implements InvocationHandler {
		final Object real;
		final boolean on;

		Hotspot(Object real, boolean on) {
			this.real = real;
			this.on = on;
		}

		@Override
		public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
			return m.getName().equals("getWifiApEnabledState") ? (on ? 13 : 11) : m.invoke(real, args);
		}
	}

	/** The app's singletons outlive a test in Robolectric: drops each class's static instance, so that it is made anew for this test's app. */
	public static void freshSingletons(Class<?>... classes) {
		for (Class<?> c : classes) {
			ReflectionHelpers.setStaticField(c, "instance", null);
		}
	}
}
