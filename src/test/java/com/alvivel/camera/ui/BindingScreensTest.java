/*
 * Drives the unbound and bound menu screens against the Glasses device: binding by search, from
 * the found-device list and by QR code through CaptureActivity, then the home screen's status and
 * recording, side-menu navigation, unbinding and logging out. Each test gets freshly made
 * singletons and an installed Glasses in setUp, and tearDown unlinks through AppTests.unlink.
 * Screen changes are read from Robolectric's queue of started activities: next waits for an intent
 * and removes it, so each call takes one start. Background work is waited on by polling
 * conditions, not by fixed sleeps, except where a test notes otherwise.
 */
package com.alvivel.camera.ui;

import static com.alvivel.camera.AppTests.freshSingletons;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.solvodor.glasssync.DefaultSyncManager;

import com.alvivel.camera.AppTests;
import com.alvivel.camera.R;
import com.alvivel.camera.glasslink.AboutModule;
import com.alvivel.camera.glasslink.PowerStorageModule;
import com.alvivel.camera.glasslink.SettingModule;
import com.alvivel.camera.glasslink.UpdateModule;
import com.alvivel.camera.ui.capture.CaptureActivity;
import com.alvivel.camera.ui.extra3.album.SyncAndPlayOnCamActivity;
import com.alvivel.camera.ui.login.LoginAct;
import com.alvivel.camera.ui.multimedia.VideoSyncActivity;
import com.alvivel.camera.util.PrefsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import standin.Glasses;
import standin.PhoneCamera;

/** Binding, the home screen, the side menu, unbinding and logging out, against the glasses stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // views learn that their window shows, as the chronometer needs
public class BindingScreensTest {
	/**
	 * Set anew before each test from Robolectric's application.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The app's singletons outlive a test in Robolectric: make them anew for this app.
		freshSingletons(SettingModule.class, PowerStorageModule.class, AboutModule.class, UpdateModule.class, PrefsHelper.class);
		// The singletons are built again here with this test's application, after freshSingletons
		// has cleared them and before Glasses.install; AboutModule and UpdateModule are cleared
		// but not built here.
		PrefsHelper.getInstance(app);
		SettingModule.getInstance(app);
		PowerStorageModule.getInstance(app);
		Glasses.install(app);
	}

	@After
	public void tearDown() throws Exception {
		// Drops the link so the next test starts with the glasses unlinked.
		AppTests.unlink();
	}

	private static void await(Callable<Boolean> condition) throws Exception {
		// Every wait in this class goes through AppTests.await with the same arguments, 500 and a
		// 50 ms step.
		AppTests.await(condition, 500, Duration.ofMillis(50));
	}

	private static <T extends Activity> T start(Class<T> c, Intent intent) {
		// setup() takes the activity through its lifecycle until it is resumed and visible, so
		// views and clicks behave as on screen.
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** The screen the activity opened next, once it has opened one. */
	private static Intent next(final Activity a) throws Exception {
		// Peeking first means the wait removes nothing; getNextStartedActivity then removes the
		// intent, so a second call waits for a later start.
		await(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Two overloads, because Activity and Dialog each have findViewById but share no type.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private static Dialog confirm() {
		// Relies on the click just before having shown a dialog with a sweet_confirm button; the
		// dialog is returned for later checks.
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.sweet_confirm).performClick();
		return d;
	}

	/** Binds from the unbound screen by search and opens the bound screen it starts. */
	private BindSildeMenuActivity bound() throws Exception {
		UnbindSlideMenuActivity unbound = start(UnbindSlideMenuActivity.class, null);
		unbound.findViewById(R.id.search_bind).performClick();
		// The bound screen is started with the intent the unbound screen fired, so it gets the
		// same extras as in the app.
		return start(BindSildeMenuActivity.class, next(unbound));
	}

	@Test
	public void searchFindsPairsAndConnectsTheGlasses() throws Exception {
		UnbindSlideMenuActivity unbound = start(UnbindSlideMenuActivity.class, null);
		unbound.findViewById(R.id.search_bind).performClick();
		Intent home = next(unbound);
		assertEquals(BindSildeMenuActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(unbound.isFinishing());
		// Search locks Glasses.ADDRESS in the sync manager before the link itself is up, hence the
		// wait below.
		assertEquals(Glasses.ADDRESS, DefaultSyncManager.getDefault().getLockedAddress());
		await(() -> Glasses.get().isLinked());
		// the first settings went to the glasses before the bound screen opened
		await(() -> Boolean.TRUE.equals(Glasses.get().switches.get(2)));
	}

	@Test
	public void bindFromTheListOfFoundDevicesAndFromTheQrCode() throws Exception {
		UnbindSlideMenuActivity unbound = start(UnbindSlideMenuActivity.class, null);
		unbound.findViewById(R.id.manual_bind).performClick();
		final ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.mylistview);
		// The wait ends only when the list holds exactly one row, the single device Glasses
		// offers.
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// The row is built by the adapter so its name can be read and the same view passed to
		// performItemClick.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(Glasses.NAME, ((TextView) row.findViewById(R.id.btName)).getText().toString());
		list.performItemClick(row, 0, 0);
		assertEquals(BindSildeMenuActivity.class.getName(), next(unbound).getComponent().getClassName());

		// Clears the lock and disconnects so the QR path starts from an unbound, unlinked state.
		DefaultSyncManager.getDefault().setLockedAddress("", true);
		DefaultSyncManager.getDefault().disconnect();
		await(() -> !Glasses.get().isLinked());
		unbound = start(UnbindSlideMenuActivity.class, null);
		unbound.findViewById(R.id.scan_bind).performClick();
		Intent scan = next(unbound);
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		CaptureActivity capture = start(CaptureActivity.class, scan);
		// The frame carries the MBC-G1 code, the model that is in range.
		capture.decodeFrame(PhoneCamera.frameOf("MBC-G1#SN=060001#8A2018060001"), PhoneCamera.WIDTH, PhoneCamera.HEIGHT);
		// Robolectric does not pass results between activities by itself: the capture screen's
		// result code and intent are handed to the unbound screen by hand.
		shadowOf(unbound).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		assertEquals(BindSildeMenuActivity.class.getName(), next(unbound).getComponent().getClassName());
		await(() -> Glasses.get().isLinked());
	}

	@Test
	public void scanBindLooksOnlyForTheScannedGlasses() throws Exception {
		final UnbindSlideMenuActivity unbound = start(UnbindSlideMenuActivity.class, null);
		unbound.findViewById(R.id.scan_bind).performClick();
		Intent scan = next(unbound);
		CaptureActivity capture = start(CaptureActivity.class, scan);
		// MBC-G2 is scanned here, unlike the MBC-G1 of the test above.
		capture.decodeFrame(PhoneCamera.frameOf("MBC-G2#SN=060002#8A2018060002"), PhoneCamera.WIDTH, PhoneCamera.HEIGHT);
		shadowOf(unbound).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		// only MBC-G1 is in range: the search for MBC-G2 runs out
		await(() -> text(unbound, R.id.state).equals(unbound.getString(R.string.state_scan_timeout)));
		// An empty locked address and no started screen show the timed-out search bound nothing.
		assertEquals("", DefaultSyncManager.getDefault().getLockedAddress());
		assertEquals(null, shadowOf(unbound).peekNextStartedActivity());
	}

	@Test
	public void aNamelessDeviceBondingBesideTheUnboundScreenIsPassedOver() throws Exception {
		UnbindSlideMenuActivity unbound = start(UnbindSlideMenuActivity.class, null);
		unbound.findViewById(R.id.search_bind).performClick();
		// The device exists only as an address from getRemoteDevice, so its bond broadcast carries
		// no name.
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
				.putExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66"))
				.putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
		// the search goes on and binds the glasses
		assertEquals(BindSildeMenuActivity.class.getName(), next(unbound).getComponent().getClassName());
	}

	@Test
	public void manualBindListsTheGlassesAgainAfterTheListClosed() throws Exception {
		UnbindSlideMenuActivity unbound = start(UnbindSlideMenuActivity.class, null);
		unbound.findViewById(R.id.manual_bind).performClick();
		Dialog first = ShadowDialog.getLatestDialog();
		final ListView list = (ListView) first.findViewById(R.id.mylistview);
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		first.dismiss(); // closed without a cancel, as when the scan's time is up
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(500); // the glasses see the discovery stop
		// A second click must open a new dialog whose list fills again with the one device.
		unbound.findViewById(R.id.manual_bind).performClick();
		final ListView again = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.mylistview);
		await(() -> again.getAdapter() != null && again.getAdapter().getCount() == 1);
	}

	@Test
	public void homeScreenOpensWithNoGlassesLocked() throws Exception {
		// With no address locked, the home screen shows an empty name and a battery of "0%".
		DefaultSyncManager.getDefault().setLockedAddress("", true);
		BindSildeMenuActivity home = start(BindSildeMenuActivity.class, null);
		assertEquals("", text(home, R.id.glass_name));
		assertEquals("0%", text(home, R.id.bettery_percent));
	}

	@Test
	public void homeScreenShowsTheGlassesAndRecordsAsTheyReport() throws Exception {
		final BindSildeMenuActivity home = bound();
		assertEquals(Glasses.NAME, text(home, R.id.glass_name));
		assertEquals(Glasses.ADDRESS, text(home, R.id.glass_mac));
		// Battery and total are waited on together because they come from the glasses' reports;
		// used is then read directly, after total has shown.
		await(() -> text(home, R.id.bettery_percent).equals(Glasses.get().battery + "%")
				&& text(home, R.id.all_space).equals(Glasses.get().total));
		assertEquals(Glasses.get().used, text(home, R.id.use_space));
		// The phone's default time zone ID is what the glasses were sent.
		assertEquals(TimeZone.getDefault().getID(), Glasses.get().timeZone);
		final View circle = home.findViewById(R.id.record_circle);
		assertEquals(View.INVISIBLE, circle.getVisibility());

		home.findViewById(R.id.recorder).performClick();
		// The record button first asks for confirmation, with video_record_hint02 as the text.
		assertEquals(home.getString(R.string.video_record_hint02), text(ShadowDialog.getLatestDialog(), R.id.sweet_content));
		confirm();
		assertTrue(ShadowDialog.getLatestDialog().isShowing()); // the 2 s countdown
		// Recording starts on the glasses only after the countdown dialog closes.
		await(() -> !ShadowDialog.getLatestDialog().isShowing() && Glasses.get().recording);
		assertEquals(View.VISIBLE, circle.getVisibility());
		// The chronometer only ticks while its window shows, which is why the class uses native
		// graphics mode.
		await(() -> text(home, R.id.chronometer).equals("00:03"));

		// the glasses stop by themselves: the home screen learns it when it asks again
		Glasses.get().recording = false;
		// requestGlassState asks the glasses for their state again, so the recording flag they now
		// report hides the circle.
		SettingModule.getInstance(app).requestGlassState();
		await(() -> circle.getVisibility() == View.INVISIBLE);
	}

	@Test
	public void sideMenuAndHomeButtonsOpenTheirScreens() throws Exception {
		// An 8 by 8 PNG is stored under headIconPath before the screen opens, so the drawer header
		// can load it; the width check below proves it is this bitmap.
		File icon = new File(app.getFilesDir(), "head.png");
		try (FileOutputStream out = new FileOutputStream(icon)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		app.getSharedPreferences("commonsetting", 0).edit().putString("headIconPath", icon.getPath()).commit();
		BindSildeMenuActivity home = bound();
		home.findViewById(R.id.home).performClick();
		// One second of main-looper time covers the drawer's open animation.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View root = home.getWindow().getDecorView(); // a frame drawn moves the drawer
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((DrawerLayout) home.findViewById(R.id.bind_drawer)).isDrawerOpen(home.findViewById(R.id.bind_menu)));
		assertEquals(home.getString(R.string.state_bind), text(home, R.id.bind_state));
		ImageView header = (ImageView) home.findViewById(R.id.bind_header);
		assertEquals(8, ((BitmapDrawable) header.getDrawable()).getBitmap().getWidth());

		// The two arrays pair up by index: clicking items[i] must start screens[i], and since next
		// removes each intent, every check sees its own click's start.
		int[] items = {R.id.sync_video_view, R.id.albumOnCam_view, R.id.live, R.id.manual_view, R.id.setting};
		Class<?>[] screens = {VideoSyncActivity.class, SyncAndPlayOnCamActivity.class, CameraLiveActivity.class,
				AssistantManualActivitySimple.class, SettingActivity.class};
		for (int i = 0; i < items.length; i++) {
			home.findViewById(items[i]).performClick();
			assertEquals(screens[i].getName(), next(home).getComponent().getClassName());
		}
		// Tapping the glasses' info opens a dialog whose content is the unbind text.
		home.findViewById(R.id.glass_info).performClick();
		assertEquals(home.getString(R.string.unbind), text(ShadowDialog.getLatestDialog(), R.id.sweet_content));
	}

	@Test
	public void unbindThenLogOut() throws Exception {
		BindSildeMenuActivity home = bound();
		await(() -> Glasses.get().isLinked());
		home.findViewById(R.id.unbind_view).performClick();
		confirm();
		assertEquals(UnbindSlideMenuActivity.class.getName(), next(home).getComponent().getClassName());
		assertTrue(home.isFinishing());
		assertEquals("", DefaultSyncManager.getDefault().getLockedAddress());
		// Unbinding both drops the Glasses link and leaves the sync manager disconnected.
		await(() -> !Glasses.get().isLinked() && !DefaultSyncManager.isConnect());

		// Both login flags are set to "true" so that logging out has a login to clear.
		app.getSharedPreferences("login", 0).edit().putString("keyChecked", "true").putString("loginChecked", "true").commit();
		UnbindSlideMenuActivity unbound = start(UnbindSlideMenuActivity.class, null);
		unbound.findViewById(R.id.logout_view).performClick();
		confirm();
		assertTrue(unbound.isFinishing());
		// Logging out writes "false" to loginChecked.
		assertEquals("false", app.getSharedPreferences("login", 0).getString("loginChecked", ""));
		// the next launch asks for a login
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		// A device id is set above because the launch screen reads it.
		LaunchActivity launch = start(LaunchActivity.class, null);
		// Eight seconds is longer than the splash waits before it opens the next screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		assertEquals(LoginAct.class.getName(), next(launch).getComponent().getClassName());
	}
}
