/*
 * Opens CameraLiveActivity with the phone's hotspot on and the sync manager already connected to
 * Glasses, then checks the live stream the glasses send once they join the hotspot. The first
 * frame adds a second child to the sphere view, and that child, a VideoViewv, takes the test's
 * touch events. Audio shows up in the activity's audioBuffer, a dropped wifi shows a message and
 * closes the screen, and closing ends the audio thread. Private fields of Glasses and the activity
 * are read with ReflectionHelpers, and tearDown destroys the activity unless a test has already
 * done so.
 */
package com.alvivel.camera.ui;

import static com.alvivel.camera.AppTests.await;
import static com.alvivel.camera.AppTests.freshSingletons;
import static com.alvivel.camera.AppTests.hotspot;
import static com.alvivel.camera.AppTests.registered;
import static com.alvivel.camera.AppTests.unlink;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.solvodor.glasssync.DefaultSyncManager;

import com.alvivel.camera.R;
import com.alvivel.camera.glasslink.GlassLinkManager;
import com.alvivel.camera.glasslink.SettingModule;
import com.alvivel.camera.util.DeviceInfo;
import com.alvivel.camera.util.PrefsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;

import standin.Glasses;
import tju.action.ActionLive;
import tju.action.SceneRenderer;
import tju.vpalab.VideoViewv;

/** The live view with a bound phone on its hotspot, against the glasses stand-in's stream. */
@RunWith(RobolectricTestRunner.class)
public class CameraLiveActivityTest {
	private Application app;
	/**
	 * Kept as fields so tearDown can destroy whatever activity the test left open.
	 */
	private ActivityController<CameraLiveActivity> controller;
	private CameraLiveActivity activity;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The device id is set before anything reads it, because the hotspot name the glasses join
		// is made from it.
		freshSingletons(GlassLinkManager.class, SettingModule.class, PrefsHelper.class, DeviceInfo.class);
		PrefsHelper.getInstance(app);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		hotspot(app, true); // the phone's hotspot is on
		Glasses.install(app);
		// The settings and link modules are handed to AppTests.registered before the connect,
		// which is then waited on.
		registered(SettingModule.getInstance(app), GlassLinkManager.getInstance(app));
		DefaultSyncManager.getDefault().connect(Glasses.ADDRESS);
		await(DefaultSyncManager::isConnect);
	}

	@After
	public void tearDown() throws Exception {
		// Tests that destroy the activity themselves are skipped here, so it is not destroyed
		// twice.
		if (!activity.isDestroyed())
			controller.pause().stop().destroy();
		unlink();
	}

	private Object glassesLive() {
		// Reads Glasses' private live field: non-null while the glasses stream, and null again
		// after the screen closes.
		return ReflectionHelpers.getField(Glasses.get(), "live");
	}

	/** Opens the live view and waits for the first frame; returns the video view. */
	private VideoViewv startLive() throws Exception {
		controller = Robolectric.buildActivity(CameraLiveActivity.class).setup();
		activity = controller.get();
		final ViewGroup sphere = activity.findViewById(R.id.sphere);
		// The sphere has one child until the first frame arrives and adds the video view as its
		// second.
		await(() -> sphere.getChildCount() == 2);
		return (VideoViewv) sphere.getChildAt(1);
	}

	private static void touch(View v, int action, float... xy) {
		// xy holds one x, y pair for each pointer, so four values make two pointers with ids 0 and
		// 1; a leftover odd value is dropped by the integer division.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long t = SystemClock.uptimeMillis();
		// Precision 1 on both axes, with no meta, button or edge flags.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void liveViewPlaysTheGlassesStreamOnceTheyJoinTheHotspot() throws Exception {
		startLive();
		// The expected SSID is MBCHOT followed by the first five characters of the device id,
		// 35693.
		assertEquals("MBCHOT35693", Glasses.get().connectedSsid);
		assertNotNull(glassesLive());
		// the loading hint has gone with the first frame
		Dialog shown = ShadowDialog.getLatestDialog();
		assertFalse(shown != null && shown.isShowing());
		// and the glasses' audio fills the buffer the player thread plays from
		final ByteBuffer audio = ReflectionHelpers.getField(activity, "audioBuffer");
		// A non-zero byte at index 1 shows real audio has been written, not only space taken.
		await(() -> audio.position() > 0 && audio.get(1) != 0);
	}

	@Test
	public void modeBarButtonsLockAndGesturesMoveTheView() throws Exception {
		VideoViewv video = startLive();
		View bar = activity.findViewById(R.id.models_bar);
		// Robolectric loads its input natives on the first VelocityTracker, over a second: not during the tap
		VelocityTracker.obtain().recycle();
		touch(video, MotionEvent.ACTION_DOWN, 100, 100);
		touch(video, MotionEvent.ACTION_UP, 100, 100);
		assertEquals(View.VISIBLE, bar.getVisibility());

		activity.findViewById(R.id.bt_4r).performClick();
		assertEquals(3, ActionLive.Models);
		activity.findViewById(R.id.bt_1r).performClick();
		assertEquals(8, ActionLive.Models);
		// The static autoRotate may keep its value from an earlier test, so the check compares
		// with the value read just before the click.
		boolean rotating = SceneRenderer.autoRotate;
		activity.findViewById(R.id.bt_rotate).performClick();
		assertEquals(!rotating, SceneRenderer.autoRotate);

		TextView lock = activity.findViewById(R.id.bt_lock);
		lock.performClick();
		assertEquals(activity.getString(R.string.models_unlock), lock.getText().toString());
		// a drag moves the panorama; the locked bar stays
		float origin = SceneRenderer.orginXY;
		touch(video, MotionEvent.ACTION_DOWN, 300, 100);
		touch(video, MotionEvent.ACTION_MOVE, 300, 100);
		touch(video, MotionEvent.ACTION_MOVE, 200, 100);
		touch(video, MotionEvent.ACTION_UP, 200, 100);
		assertTrue(SceneRenderer.orginXY != origin);
		assertEquals(View.VISIBLE, bar.getVisibility());
		// two fingers spreading apart widen it
		VideoViewv.spread8 = false;
		touch(video, MotionEvent.ACTION_MOVE, 200, 200, 300, 200);
		touch(video, MotionEvent.ACTION_MOVE, 150, 200, 350, 200);
		assertTrue(VideoViewv.spread8);
	}

	@Test
	public void droppedWifiShowsItsMessageClosesAndStopsTheGlasses() throws Exception {
		startLive();
		Glasses.get().dropWifi();
		final String message = activity.getString(R.string.live_wifi_disconnect);
		// Scans every shown dialog for the one titled with the wifi message and confirms it;
		// returning true ends the wait.
		await(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				TextView title = d.findViewById(R.id.sweet_title);
				if (d.isShowing() && title != null && message.contentEquals(title.getText())) {
					d.findViewById(R.id.sweet_confirm).performClick();
					return true;
				}
			}
			return false;
		});
		assertTrue(activity.isFinishing());
		controller.pause().stop().destroy();
		// After destroy, the glasses' live field going null shows the stream was stopped.
		await(() -> glassesLive() == null);
	}

	@Test
	public void phoneTurnedBeforeTheFirstFrameKeepsPlaying() throws Exception {
		controller = Robolectric.buildActivity(CameraLiveActivity.class).setup();
		activity = controller.get();
		ViewGroup sphere = activity.findViewById(R.id.sphere);
		assertEquals(1, sphere.getChildCount()); // no frame yet
		// The landscape turn comes while the sphere still holds only its first child.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		// the loading hint goes with the first frame, which the turned view shows
		final Dialog loading = ReflectionHelpers.getField(activity, "progressDialog");
		await(() -> !loading.isShowing());
		assertEquals(2, sphere.getChildCount());
	}

	@Test
	public void closingTheLiveViewEndsItsAudioPlayer() throws Exception {
		startLive();
		controller.pause().stop().destroy();
		// Every live thread is scanned for the activity's audio player, and each one found gets up
		// to five seconds to end.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof CameraLiveActivity.AudioPlayThread) {
				t.join(5000);
				assertFalse(t.isAlive());
			}
		}
	}

	@Test
	public void aPhoneWithNoDeviceIdNamesItsHotspotByItsAndroidId() throws Exception {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
		// With no device id, the ANDROID_ID names the hotspot: MBCHOT plus its first five
		// characters, 9774d.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		startLive();
		assertEquals("MBCHOT9774d", Glasses.get().connectedSsid);
	}
}
