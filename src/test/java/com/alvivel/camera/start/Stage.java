package com.alvivel.camera.start;

import android.app.Activity;
import android.app.Application;

import standin.UpdateServer;

/** The phone's surroundings for the start: the stand-ins from stubs/ and the devices it shows the app. */
final class Stage {

	private Stage() {
	}

	/** Starts the stand-ins on loopback ports and points the app's settings at them. */
	static void startStandIns(Application app) throws Exception {
		UpdateServer updates = new UpdateServer().start(0);
		System.setProperty("iport.server", updates.url());
		System.out.println("~ update server at " + updates.url());
	}

	/** Once the phone is set up (permissions, Bluetooth on). */
	static void afterSetup(Application app) throws Exception {
	}

	/** The phone camera sees a QR code holding text. */
	static void showQr(Activity top, String text) {
		System.out.println("! no QR scanner on this screen");
	}
}
