/*
 * Times LaunchActivity's splash by advancing the paused main looper: nothing starts by 7.5 s and
 * LoginAct starts by 7.7 s. With both login flags set, onClickExit skips ahead to
 * UnbindSlideMenuActivity, or to BindSildeMenuActivity once an address is locked. Each test begins
 * with the camera and storage permissions granted, a device id and Bluetooth enabled.
 */
package com.alvivel.camera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.alvivel.camera.ui.login.LoginAct;
import com.alvivel.camera.util.DeviceInfo;

import cn.solvodor.glasssync.DefaultSyncManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The splash: LoginAct after 7.6 s, or the menu that the locked glasses' address picks when logged in. */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
	}

	@Test
	public void splashThenLoginAfterItsTime() {
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		// 7500 ms, then 200 more, makes 7700 ms: the splash's start falls between these two times.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7500));
		assertNull(shadowOf(launch).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(LoginAct.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loggedInSkipOpensTheMenuOfTheLockedAddress() {
		// Both login flags are "true", so skipping leads to a menu rather than to LoginAct.
		app.getSharedPreferences("login", 0).edit().putString("keyChecked", "true").putString("loginChecked", "true").commit();
		assertEquals(UnbindSlideMenuActivity.class.getName(), skip());
		DefaultSyncManager.getDefault().setLockedAddress("00:11:22:33:44:55", true);
		// With an address now locked, the same skip opens the bound menu.
		assertEquals(BindSildeMenuActivity.class.getName(), skip());
	}

	@Test
	public void firstLaunchBeforeThePhoneStatePromptIsAnsweredShowsTheSplash() {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		// Without the phone-state permission, deviceCode comes from ANDROID_ID: MBCHOT plus its
		// first five characters.
		assertEquals("MBCHOT9774d", DeviceInfo.deviceCode);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7700));
		assertEquals(LoginAct.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backDuringTheSplashOpensNothingLater() {
		ActivityController<LaunchActivity> c = Robolectric.buildActivity(LaunchActivity.class).setup();
		c.get().onBackPressed();
		c.pause().stop().destroy();
		// Eight seconds passes the splash time, yet a back press followed by destroy leaves
		// nothing started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		assertNull(shadowOf(c.get()).peekNextStartedActivity());
	}

	private String skip() {
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		// onClickExit is called with a null view; 300 ms of main-looper time lets the start it
		// posts run.
		launch.onClickExit(null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		return shadowOf(launch).getNextStartedActivity().getComponent().getClassName();
	}
}
