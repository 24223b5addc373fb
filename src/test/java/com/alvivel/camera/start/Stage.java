package com.alvivel.camera.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWifiInfo;

import com.alvivel.camera.ui.capture.CaptureActivity;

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
		String other = System.getProperty("account", ""); // -Daccount=USER:PASSWORD, registered with the glasses' SN on another phone
		if (other.contains(":")) {
			String[] up = other.split(":", 2);
			System.out.println("~ account " + up[0] + " from another phone: " + com.mc.lg.CaNetworkUtils.postSixFields(up[0], up[1], "", "", "", Glasses.SERIAL.substring(6)));
		}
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
		// the same captcha each run, so that a script can type what a shot of it shows
		java.lang.reflect.Field random = com.mc.lg.CaptchaGenerator.class.getDeclaredField("random");
		random.setAccessible(true);
		((java.util.Random) random.get(com.mc.lg.CaptchaGenerator.getInstance())).setSeed(4);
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
