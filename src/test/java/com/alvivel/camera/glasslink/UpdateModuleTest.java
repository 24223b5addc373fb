/*
 * Runs the glasses' firmware update flow end to end. UpdateModule and the other modules talk over
 * a DefaultSyncManager link to Glasses, while an UpdateServer answers version checks and collects
 * download and upgrade reports. setUp starts the server, points the iport.server system property
 * at its URL, connects, and waits until UpdateModule is connected and the glasses are linked.
 * tearDown reverses each step. The tests drive the real activities and dialogs through
 * Robolectric, then read the outcome from the server's reports, Glasses' fields, toasts and the
 * notification manager.
 */
package com.alvivel.camera.glasslink;

import static com.alvivel.camera.AppTests.await;
import static com.alvivel.camera.AppTests.freshSingletons;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;

import cn.solvodor.glasssync.DefaultSyncManager;
import cn.solvodor.glasssync.services.SyncException;

import com.alvivel.camera.R;
import com.alvivel.camera.ui.AboutActivity;
import com.alvivel.camera.ui.BindSildeMenuActivity;
import com.alvivel.camera.ui.WifiScanActivity;
import com.alvivel.camera.util.DeviceInfo;
import com.alvivel.camera.util.PrefsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.Glasses;
import standin.UpdateServer;

/** The glasses' firmware update, from the bound home screen and About, against the update server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpdateModuleTest {
	private Application app;
	private UpdateServer server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The app's singletons outlive a test in Robolectric: make them anew for this app, as the application does.
		freshSingletons(SettingModule.class, PowerStorageModule.class, AboutModule.class, UpdateModule.class,
				PrefsHelper.class, DeviceInfo.class);
		PrefsHelper.getInstance(app);
		SettingModule.getInstance(app);
		PowerStorageModule.getInstance(app);
		final UpdateModule update = UpdateModule.getInstance(app);
		// The URL exists only once the server runs, so the property is set after start.
		server = new UpdateServer().start(0);
		System.setProperty("iport.server", server.url());
		Glasses.install(app);
		DefaultSyncManager.getDefault().connect(Glasses.ADDRESS);
		// Before the module is bound, isConnected() throws SyncException; the wait counts that as
		// not yet connected.
		await(() -> {
			try {
				return update.isConnected() && Glasses.get().isLinked();
			} catch (SyncException notBoundYet) {
				return false;
			}
		});
	}

	@After
	public void tearDown() throws Exception {
		DefaultSyncManager.getDefault().disconnect();
		// Waits for both sides to drop, so the next test starts unlinked.
		await(() -> !DefaultSyncManager.isConnect() && !Glasses.get().isLinked());
		server.stop();
		System.clearProperty("iport.server");
	}

	private AlertDialog shownDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Null when the latest dialog is not an AlertDialog or was dismissed, so
		// await(shownDialog() != null) waits for one that is actually showing.
		return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
	}

	/** The shown dialog's positive button; its listener runs on the main looper. */
	private void pressPositive() {
		shownDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Without this idle, work the click posts to the main looper would not have run, and the
		// next started activity or dialog would not yet exist.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** About's "Check for updates" entry. */
	private void checkFromAbout() {
		AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
		// Clicks row 6, with item id 6 and no row view.
		about.getListView().performItemClick(null, 6, 6);
	}

	@Test
	public void homeScreenOffersTheUpdateAndTheGlassesInstallItOverTheChosenWifi() throws Exception {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		// Exactly one network is scanned, so row 0 in WifiScanActivity is HomeWifi.
		shadowOf(wifi).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("HomeWifi", "02:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -50, 2437)));

		Robolectric.setupActivity(BindSildeMenuActivity.class);
		// The bound home screen offers the update by itself; no user action is needed before the
		// dialog.
		await(() -> shownDialog() != null);
		assertEquals(app.getString(R.string.updates_note), shadowOf(shownDialog()).getMessage().toString());
		pressPositive();

		// Robolectric only records the start, so the test takes the intent from the app's log and
		// builds WifiScanActivity from it.
		Intent pick = shadowOf(app).getNextStartedActivity();
		assertEquals(WifiScanActivity.class.getName(), pick.getComponent().getClassName());
		WifiScanActivity scan = Robolectric.buildActivity(WifiScanActivity.class, pick).setup().get();
		scan.getListView().performItemClick(null, 0, 0);
		((EditText) shadowOf(shownDialog()).getView()).setText("secret");
		pressPositive();

		// Exactly one upgrade report means the glasses finished installing, so the checks below
		// can run.
		await(() -> server.upgradeReports().size() == 1);
		assertEquals("HomeWifi", Glasses.get().connectedSsid);
		assertEquals(server.newestVersion(), Glasses.get().version);
		assertEquals("success", server.downloadReports().get(0).get("downloadStatus"));
		assertEquals("success", server.upgradeReports().get(0).get("updateStatus"));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(app.getString(R.string.update_success),
				shadowOf(nm).getNotification(4).extras.getCharSequence("android.text").toString());
	}

	@Test
	public void aboutSaysTheNewestIsUpToDate() throws Exception {
		// With the glasses already on the server's newest version, the check must answer that no
		// update is needed.
		Glasses.get().version = server.newestVersion();
		checkFromAbout();
		await(() -> ShadowToast.showedToast(app.getString(R.string.not_need_update)));
		assertNull(shownDialog()); // the progress dialog is gone
	}

	@Test
	public void aboutSaysAFailedCheckFailed() throws Exception {
		// With the server stopped the check cannot succeed; it is restarted afterwards so tearDown
		// has a running server to stop.
		server.stop();
		checkFromAbout();
		await(() -> ShadowToast.showedToast(app.getString(R.string.check_update_error)));
		server.start(0);
	}
}
