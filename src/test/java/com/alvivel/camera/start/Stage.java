package com.alvivel.camera.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.VelocityTracker;

import java.util.Arrays;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import cn.solvodor.glasssync.DefaultSyncManager;

import com.alvivel.camera.AppTests;
import com.alvivel.camera.ui.capture.CaptureActivity;
import com.alvivel.camera.ui.login.config.LoginDialogHelper;
import com.alvivel.camera.ui.multimedia.MultiMediaService;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import standin.AccountServer;
import standin.Glasses;
import standin.GlassesHttpServer;
import standin.PhoneCamera;
import standin.PhoneMediaStore;
import standin.UpdateServer;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

/** The phone's surroundings for the start: the stand-ins from stubs/ and the devices it shows the app. */
final class Stage {

	static GlassesHttpServer glassesHttp;

	private Stage() {
	}

	/** Starts the stand-ins on loopback ports and points the app's settings at them. */
	static void startStandIns(Application app) throws Exception {
		UpdateServer updates = new UpdateServer().start(0);
		System.setProperty("iport.server", System.getProperty("iport.server", updates.url())); // -Diport.server=URL: another update server
		AccountServer accounts = new AccountServer(Glasses.SERIAL);
		System.setProperty("account.server", accounts.start());
		String other = System.getProperty("account", ""); // -Daccount=USER:PASSWORD, registered with the glasses' SN on another phone
		if (other.contains(":")) {
			String[] up = other.split(":", 2);
			System.out.println("~ account " + up[0] + " from another phone: " + com.mc.lg.CaNetworkUtils.register(up[0], up[1], "", "", "", Glasses.SERIAL.substring(6)));
		}
		glassesHttp = new GlassesHttpServer();
		glassesHttp.start(0);
		Glasses.httpAddress = glassesHttp.hostPort();
		System.out.println("~ account server at " + accounts.url() + ", update server at " + updates.url()
				+ ", glasses' Wi-Fi side at " + Glasses.httpAddress);
	}

	/** Once the phone is set up (permissions, Bluetooth on): the phone's Wi-Fi, media store and the glasses. */
	static void afterSetup(Application app) throws Exception {
		WifiManager wifi = AppTests.onHomeWifi(app);
		// what a scan finds: the home network (WPA2) and an open one
		shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance("HomeWifi", "02:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -50, 2437),
				ShadowScanResult.newInstance("CafeWifi", "02:00:00:00:00:02", "[ESS]", -70, 2462)));
		Robolectric.setupContentProvider(PhoneMediaStore.class, MediaStore.AUTHORITY);
		phoneVideos(app);
		// -Dglasses.version=V puts firmware V on the glasses
		Glasses.install(app).version = System.getProperty("glasses.version", Glasses.get().version);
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
		playList(app, System.getProperty("playList", ""));
	}

	/**
	 * The phone's player knows the glasses' recordings, streamed or downloaded, at 40 bytes a ms.
	 * -DplayList=local|remote: the recordings were downloaded to IGlass/Video, and the play list
	 * holds the first, as its video row saves it before it opens the player.
	 */
	private static void playList(Application app, String where) throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			for (String name : glassesHttp.names()) {
				File local = new File(MultiMediaService.VIDEO_DIR, name);
				if (source.equals(DataSource.toDataSource(videoUrl(name)))) {
					return new ShadowMediaPlayer.MediaInfo((int) (glassesHttp.video(name).length() / 40), 500);
				}
				if (source.equals(DataSource.toDataSource(local.getPath())) && local.isFile()) {
					return new ShadowMediaPlayer.MediaInfo((int) (local.length() / 40), 100);
				}
			}
			return new ShadowMediaPlayer.MediaInfo(20 * 60000, 0); // the phone's other videos
		});
		if (where.isEmpty()) {
			return;
		}
		new File(MultiMediaService.VIDEO_DIR).mkdirs();
		for (String name : glassesHttp.names()) {
			Files.copy(glassesHttp.video(name).toPath(), new File(MultiMediaService.VIDEO_DIR, name).toPath(),
					StandardCopyOption.REPLACE_EXISTING);
			ContentValues row = new ContentValues();
			row.put(MediaStore.Video.Media.DATA, MultiMediaService.VIDEO_DIR + name);
			app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
		}
		String name = glassesHttp.names().get(0);
		String url = videoUrl(name);
		LoginDialogHelper.savePlayList(app, "local".equals(where) ? MultiMediaService.VIDEO_DIR + name : url, url, name);
	}

	/** Where the phone fetches a recording from the glasses. */
	private static String videoUrl(String name) {
		return "http://" + Glasses.httpAddress + "/data/GlassData/videos/" + name;
	}

	/**
	 * Three recordings synced before, over two days (a day ago, 70 and 30 minutes ago), under IGlass/Video
	 * and in the media store; the phone's player reads every video as 20 minutes long.
	 */
	private static void phoneVideos(Application app) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "IGlass/Video");
		dir.mkdirs();
		SimpleDateFormat format = new SimpleDateFormat("'VID_'yyyyMMdd_HHmmss'.mp4'");
		long now = System.currentTimeMillis();
		for (long ago : new long[] { 86400000L, 70 * 60000L, 30 * 60000L }) {
			File file = new File(dir, format.format(new Date(now - ago)));
			Files.write(file.toPath(), new byte[1024]);
			ContentValues row = new ContentValues();
			row.put(MediaStore.Video.Media.DATA, file.getPath());
			row.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
			app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
		}
		// the same captcha each run, so that a script can type what a shot of it shows
		ReflectionHelpers.<java.util.Random>getField(com.mc.lg.CaptchaGenerator.getInstance(), "random").setSeed(4);
	}

	/** The phone's gallery: asked for an image, the user picks the one photo on the phone; else null. */
	static Intent gallery(Application app, Intent pick) throws Exception {
		if (!Intent.ACTION_GET_CONTENT.equals(pick.getAction()) || !String.valueOf(pick.getType()).startsWith("image/")) {
			return null;
		}
		File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "IMG_0001.png");
		photo.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.rgb(230, 120, 30));
		try (FileOutputStream out = new FileOutputStream(photo)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("~ gallery: picked " + photo);
		return new Intent().setData(Uri.fromFile(photo));
	}

	/** The phone camera sees a QR code holding text. */
	static void showQr(Activity top, String text) {
		if (top instanceof CaptureActivity) {
			((CaptureActivity) top).decodeFrame(PhoneCamera.frameOf(text), PhoneCamera.WIDTH, PhoneCamera.HEIGHT);
		} else {
			System.out.println("! no QR scanner on this screen");
		}
	}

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
}
