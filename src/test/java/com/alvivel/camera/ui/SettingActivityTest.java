/*
 * Drives the settings and about screens over the real sync manager, connected to the Glasses
 * class, which records what reaches it: switches by index, the joined network name, cpu and
 * version. Before each test the app's singletons are rebuilt, Glasses is installed and the link is
 * connected. After each test unlink runs. Replies come in on their own time, so tests wait with
 * await until the screen or the record shows them. The main looper's clock is advanced to fire or
 * rule out timeouts.
 */
package com.alvivel.camera.ui;

import static com.alvivel.camera.AppTests.await;
import static com.alvivel.camera.AppTests.freshSingletons;
import static com.alvivel.camera.AppTests.unlink;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.solvodor.glasssync.DefaultSyncManager;
import cn.solvodor.glasssync.services.SyncException;

import com.alvivel.camera.R;
import com.alvivel.camera.glasslink.AboutModule;
import com.alvivel.camera.glasslink.PowerStorageModule;
import com.alvivel.camera.glasslink.SettingModule;
import com.alvivel.camera.util.PrefsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

import standin.Glasses;

/** Settings and About with the glasses connected through the real sync service and the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	/**
	 * Order matters here: PrefsHelper and the modules are built before Glasses.install. The setup
	 * then waits until both modules report not connected before it connects, so every test starts
	 * from a fresh, fully connected link.
	 */
	@Before
	public void connect() throws Exception {
		// The app's singletons outlive a test in Robolectric: make them anew for this app.
		freshSingletons(SettingModule.class, PowerStorageModule.class, AboutModule.class, PrefsHelper.class);
		// as the application makes them, and once they are registered with the sync service
		PrefsHelper.getInstance(RuntimeEnvironment.getApplication());
		final SettingModule settings = SettingModule.getInstance(RuntimeEnvironment.getApplication());
		final AboutModule about = AboutModule.getInstance(RuntimeEnvironment.getApplication());
		Glasses.install(RuntimeEnvironment.getApplication());
		await(() -> {
			try {
				// A SyncException counts as not ready yet, so the wait keeps going instead of
				// failing the setup.
				return !settings.isConnected() && !about.isConnected();
			} catch (SyncException e) {
				return false;
			}
		});
		// The connection is made to Glasses.ADDRESS, and the setup only ends once the sync manager
		// reports it is connected.
		DefaultSyncManager.getDefault().connect(Glasses.ADDRESS);
		await(() -> DefaultSyncManager.isConnect());
	}

	@After
	public void disconnect() throws Exception {
		// JUnit runs this after every test, whether it passed or failed.
		unlink();
	}

	@Test
	public void switchAndWifiGoToTheGlassesAndTheirRepliesAreKeptAndShown() throws Exception {
		SettingActivity a = Robolectric.setupActivity(SettingActivity.class);
		((CompoundButton) a.findViewById(R.id.camera_mode)).setChecked(true);
		// The switch counts as applied once the stored preference reads true. Only then is index
		// 15 checked on the glasses.
		await(() -> PrefsHelper.getBoolean("KEY_CAMERA_MODE", false));
		assertTrue(Glasses.get().switches.get(15));

		a.findViewById(R.id.sync_wlan).performClick();
		// The wlan button must start WifiScanActivity for a result. The test hands back a result
		// itself, carrying a network name, a password and a security value of 2.
		ShadowActivity.IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(WifiScanActivity.class.getName(), scan.intent.getComponent().getClassName());
		shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK, new Intent()
				.putExtra("wifiName", "HomeWifi").putExtra("wifiPassword", "secret").putExtra("security", 2));
		final TextView info = (TextView) a.findViewById(R.id.tv_syncwifi_info);
		// On a reply, the info text becomes the network name followed directly by the success
		// string.
		await(() -> info.getText().toString().equals("HomeWifi" + a.getString(R.string.wifi_sync_success)));
		assertEquals("HomeWifi", Glasses.get().connectedSsid);
		// the 10 s timeout was called off by the reply
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(11));
		assertEquals("HomeWifi" + a.getString(R.string.wifi_sync_success), info.getText().toString());
	}

	@Test
	public void storedSwitchesAreShownWithoutBeingSentAgain() throws Exception {
		// The value is stored before the activity is created, so the box has to be checked from
		// preferences alone.
		PrefsHelper.putBoolean("KEY_PICTURE_WATER_MARK", true);
		SettingActivity a = Robolectric.setupActivity(SettingActivity.class);
		assertTrue(((CompoundButton) a.findViewById(R.id.pic_watermark)).isChecked());
		((CompoundButton) a.findViewById(R.id.live_audio)).setChecked(true);
		await(() -> Boolean.TRUE.equals(Glasses.get().switches.get(5))); // the link keeps its order
		// Switch 5 has arrived, and the link keeps its order, so an empty index 2 means the stored
		// value was never sent.
		assertNull(Glasses.get().switches.get(2));
	}

	@Test
	public void watermarkBoxTurnsBackWithAMessageWhenTheGlassesDoNotConfirm() throws Exception {
		SettingActivity a = Robolectric.setupActivity(SettingActivity.class);
		CountDownLatch busy = new CountDownLatch(1); // the glasses answer nothing for now
		((ExecutorService) ReflectionHelpers.getField(Glasses.get(), "writer")).execute(() -> {
			try {
				busy.await();
			} catch (InterruptedException e) {
			}
		});
		try {
			CompoundButton box = (CompoundButton) a.findViewById(R.id.video_watermark);
			box.setChecked(true);
			// 1.1 s of looper time is enough for the missing confirmation to time out. The box
			// must then uncheck, and the latest dialog's title must show the timeout string.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
			assertFalse(box.isChecked());
			assertEquals(a.getString(R.string.set_video_watermark_timeout),
					((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.sweet_title)).getText().toString());
		} finally {
			// The latch is released in finally, so the blocked executor thread is freed even when
			// an assertion fails.
			busy.countDown();
		}
	}

	@Test
	public void aboutClosedDuringTheUpdateCheckLeavesNoDialogOrLateError() throws Exception {
		// The link is dropped first, so the update check gets no answer while the screen is open.
		unlink();
		ActivityController<AboutActivity> c = Robolectric.buildActivity(AboutActivity.class).setup();
		Preference update = c.get().findPreference("update");
		update.getOnPreferenceClickListener().onPreferenceClick(update);
		Dialog checking = ShadowDialog.getLatestDialog();
		assertTrue(checking.isShowing());
		// Closing the screen must dismiss the checking dialog.
		c.pause().stop().destroy();
		assertFalse(checking.isShowing());
		// Six seconds of looper time lets any delayed failure fire. No error toast may appear
		// after the screen is gone.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
		assertFalse(ShadowToast.showedToast(c.get().getString(R.string.check_update_error)));
	}

	@Test
	public void aboutShowsTheGlassesInfoAndNoFactoryReset() throws Exception {
		final AboutActivity a = Robolectric.setupActivity(AboutActivity.class);
		// The RAM and uptime summaries fill in only when the glasses reply, so the test waits for
		// both of them.
		await(() -> "1GB".equals(String.valueOf(a.findPreference("ram").getSummary()))
				&& String.valueOf(a.findPreference("uptime").getSummary()).endsWith(" s"));
		assertEquals(Glasses.get().cpu, a.findPreference("cpu").getSummary());
		assertEquals(Glasses.get().version, a.findPreference("version").getSummary());
		assertEquals("1.0", a.findPreference("app_version").getSummary());
		// findPreference returns null here, so the about screen has no factory_reset entry.
		assertNull(a.findPreference("factory_reset"));
	}
}
