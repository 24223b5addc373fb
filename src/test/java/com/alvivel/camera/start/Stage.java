package com.alvivel.camera.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.VelocityTracker;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWifiInfo;

import cn.solvodor.glasssync.DefaultSyncManager;

import com.alvivel.camera.ui.capture.CaptureActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import standin.AccountServer;
import standin.Glasses;
import standin.GlassesHttpServer;
import standin.PhoneCamera;
import standin.PhoneMediaStore;
import standin.UpdateServer;

/** The phone's surroundings for the start: the stand-ins from stubs/ and the devices it shows the app. */
final class Stage {

	static GlassesHttpServer glassesHttp;

	private Stage() {
	}

	/** Starts the stand-ins on loopback ports and points the app's settings at them. */
	static void startStandIns(Application app) throws Exception {
		UpdateServer updates = new UpdateServer().start(0);
		System.setProperty("iport.server", updates.url());
		AccountServer accounts = new AccountServer(Glasses.SERIAL);
		System.setProperty("account.server", accounts.start());
		glassesHttp = new GlassesHttpServer();
		glassesHttp.start(0);
		Glasses.httpAddress = glassesHttp.hostPort();
		System.out.println("~ account server at " + accounts.url() + ", update server at " + updates.url()
				+ ", glasses' Wi-Fi side at " + Glasses.httpAddress);
	}

	/** Once the phone is set up (permissions, Bluetooth on): the phone's Wi-Fi, media store and the glasses. */
	static void afterSetup(Application app) throws Exception {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("HomeWifi");
		shadowOf(wifi).setConnectionInfo(info);
		Robolectric.setupContentProvider(PhoneMediaStore.class, MediaStore.AUTHORITY);
		Glasses.install(app);
		// Robolectric loads its input natives on the first VelocityTracker, over a second: not during a tap
		VelocityTracker.obtain().recycle();
		if ("bound".equals(System.getProperty("glasses"))) {
			// -Dglasses=bound: the phone is bound to the glasses and linked before the first screen
			DefaultSyncManager.getDefault().connect(Glasses.ADDRESS);
			for (int i = 0; i < 500 && !DefaultSyncManager.isConnect(); i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			System.out.println("~ glasses " + (DefaultSyncManager.isConnect() ? "bound and linked" : "not linked"));
		}
	}

	/** The user turns the phone's hotspot on or off (Robolectric's Wi-Fi service has none). */
	static void hotspot(Application app, final boolean on) throws Exception {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		Field f = WifiManager.class.getDeclaredField("mService");
		f.setAccessible(true);
		final Object real = wifiService != null ? wifiService : (wifiService = f.get(wifi));
		Class<?> api = Class.forName("android.net.wifi.IWifiManager");
		f.set(wifi, Proxy.newProxyInstance(api.getClassLoader(), new Class<?>[] {api},
				(proxy, m, args) -> m.getName().equals("getWifiApEnabledState") ? (on ? 13 : 11) : m.invoke(real, args)));
	}

	private static Object wifiService;

	/** The glasses' side during a live view: their Wi-Fi drops, or they finish streaming. */
	static void glasses(String what) {
		if ("wifi-off".equals(what)) {
			Glasses.get().dropWifi();
		} else if ("finish".equals(what)) {
			Glasses.get().finishLive();
		} else {
			System.out.println("! glasses wifi-off|finish");
		}
	}

	/** The phone camera sees a QR code holding text. */
	static void showQr(Activity top, String text) {
		if (top instanceof CaptureActivity) {
			((CaptureActivity) top).decodeFrame(PhoneCamera.frameOf(text), PhoneCamera.WIDTH, PhoneCamera.HEIGHT);
		} else {
			System.out.println("! no QR scanner on this screen");
		}
	}
}
