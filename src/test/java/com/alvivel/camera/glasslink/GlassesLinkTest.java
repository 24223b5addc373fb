/*
 * Checks SettingModule, PowerStorageModule and AboutModule over a DefaultSyncManager link to the
 * Glasses object, and looks at what reaches the glasses, the prefs and one shared Handler. setUp
 * makes fresh singletons and registers that Handler, which copies each message into messages. It
 * also registers a receiver that records the extra_state of each STATE_CHANGE broadcast into
 * states. connect() registers the modules, links to Glasses.ADDRESS and waits for state 12. The
 * tests read both lists through got() and await(), and tearDown unlinks so that no link carries
 * into the next test.
 */
package com.alvivel.camera.glasslink;

import static com.alvivel.camera.AppTests.await;
import static com.alvivel.camera.AppTests.freshSingletons;
import static com.alvivel.camera.AppTests.registered;
import static com.alvivel.camera.AppTests.unlink;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.solvodor.glasssync.DefaultSyncManager;
import cn.solvodor.glasssync.services.SyncData;
import cn.solvodor.glasssync.services.SyncException;

import com.alvivel.camera.util.PrefsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.Glasses;

/** The modules through the real sync service and the glasses stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GlassesLinkTest {
	private Application app;
	/**
	 * Holds copies, because Android recycles a delivered Message after handleMessage returns,
	 * which would clear what and arg1 before got() reads them.
	 */
	private final List<Message> messages = new ArrayList<Message>();
	/**
	 * Every extra_state seen, in arrival order; 10 is recorded when a broadcast carries no
	 * extra_state.
	 */
	private final List<Integer> states = new ArrayList<Integer>();
	/**
	 * Runs on the main looper, so messages land in the list only as that looper is run.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			messages.add(Message.obtain(msg));
		}
	};

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The app's singletons outlive a test in Robolectric: make them anew for this app.
		freshSingletons(SettingModule.class, PowerStorageModule.class, AboutModule.class, PrefsHelper.class);
		PrefsHelper.getInstance(app);
		// Both modules post to the same handler, so got() must match what and arg1 together to
		// tell replies apart.
		SettingModule.getInstance(app).registerHandler("test", handler);
		PowerStorageModule.getInstance(app).setHandler(handler);
		app.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context c, Intent intent) {
				states.add(intent.getIntExtra("extra_state", 10));
			}
		}, new IntentFilter("receiver.action.STATE_CHANGE"), Context.RECEIVER_NOT_EXPORTED);
		// Installs the glasses on this app before any test links to them.
		Glasses.install(app);
	}

	@After
	public void tearDown() throws Exception {
		// Runs after every test, so a test that never connected also passes through unlink().
		unlink();
	}

	private void connect() throws Exception {
		registered(SettingModule.getInstance(app), PowerStorageModule.getInstance(app));
		DefaultSyncManager.getDefault().connect(Glasses.ADDRESS);
		// connect() returns before the link is up; the broadcast with state 12 is what this waits
		// for.
		await(() -> states.contains(12));
	}

	/**
	 * True if any recorded message has both values; for example, got(1003, 9) ignores a message
	 * with what 1003 and arg1 0.
	 */
	private boolean got(int what, int arg1) {
		for (Message m : messages) {
			if (m.what == what && m.arg1 == arg1) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void connectLocksTheGlassesAndUnbindingClosesTheLink() throws Exception {
		// Before the first connect nothing is locked, so the address reads as an empty string.
		assertEquals("", DefaultSyncManager.getDefault().getLockedAddress());
		connect();
		assertEquals(Glasses.ADDRESS, DefaultSyncManager.getDefault().getLockedAddress());
		assertTrue(DefaultSyncManager.isConnect());
		// isConnect() reflects only the phone's side, and the glasses' side catches up later,
		// hence the await.
		await(() -> Glasses.get().isLinked());

		// what UnbindController does
		DefaultSyncManager.getDefault().setLockedAddress("", true);
		// The lock is cleared before the disconnect, so the final check sees an empty address once
		// both sides are down.
		DefaultSyncManager.getDefault().disconnect();
		await(() -> !DefaultSyncManager.isConnect() && !Glasses.get().isLinked());
		assertEquals("", DefaultSyncManager.getDefault().getLockedAddress());
	}

	@Test
	public void settingsGoToTheGlassesAndTheirRepliesIntoPrefs() throws Exception {
		connect();
		// on connect the module asks for the camera state
		await(() -> got(1003, 9));
		SettingModule settings = SettingModule.getInstance(app);
		settings.sendBooleanSetting(1, true);
		settings.setMinutes("5");
		settings.sendWifiConfig("home", "secret", 2);
		// A message with what 1001 and arg1 11 comes back after the Wi-Fi config is sent; the IP
		// address follows separately, hence the second wait.
		await(() -> got(1001, 11));
		await(() -> settings.hasIp());
		assertTrue(got(1001, 1));
		// Boolean setting 1 ends up stored under KEY_VIDEO_WATER_MARK, and the minutes under
		// KEY_SUBSECTION.
		assertTrue(PrefsHelper.getBoolean("KEY_VIDEO_WATER_MARK", false));
		assertEquals("5", PrefsHelper.getString("KEY_SUBSECTION", null));
		assertEquals(Glasses.httpAddress, settings.getIp());
		assertEquals("home", Glasses.get().connectedSsid);
	}

	@Test
	public void batteryAndStorageArriveOnConnect() throws Exception {
		connect();
		PowerStorageModule power = PowerStorageModule.getInstance(app);
		// Battery and storage arrive as separate replies, so the test waits for both before
		// comparing.
		await(() -> power.getMessage() != null && power.getTotal() != null);
		assertEquals(String.valueOf(Glasses.get().battery), power.getMessage());
		assertEquals(Glasses.get().used, power.getUsed());
	}

	@Test
	public void aboutAnswersVersionAndUptime() throws Exception {
		connect();
		AboutModule about = AboutModule.getInstance(app);
		// The handler is set before registering, so no reply is posted before it exists.
		about.setHandler(handler);
		registered(about);
		about.sendRequest(3);
		about.sendRequest(4);
		// Waits only for the uptime reply (what 4); the version reply (what 3) is checked as
		// already present.
		await(() -> messages.stream().anyMatch(m -> m.what == 4));
		assertTrue(messages.stream().anyMatch(m -> m.what == 3 && Glasses.get().version.equals(m.obj)));
		assertTrue(messages.stream().anyMatch(m -> m.what == 4 && m.obj instanceof Long));
	}

	@Test
	public void sendingWhileDisconnectedThrows() throws Exception {
		SettingModule settings = SettingModule.getInstance(app);
		registered(settings);
		// No connect() here, so the registered module reports no link and send must throw
		// SyncException.
		assertFalse(settings.isConnected());
		try {
			settings.send(new SyncData());
			fail("sent without a link");
		} catch (SyncException expected) {
		}
	}

	@Test
	public void aDroppedLinkReachesTheModules() throws Exception {
		connect();
		await(() -> got(1003, 9));
		// Cleared so that the check below sees only messages posted after the drop.
		messages.clear();
		Glasses.dropLink();
		// SettingModule.onConnectionStateChanged(false) reports an empty camera state
		await(() -> messages.stream().anyMatch(m -> m.what == 1003 && "".equals(m.obj)));
		// the service's one retry links again: it ends within this test, not in the next one
		await(() -> states.size() == 2);
	}
}
