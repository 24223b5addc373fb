/*
 * Drives VideoSyncActivity end to end: setUp links the phone over DefaultSyncManager to a Glasses
 * object and to a GlassesHttpServer holding the three videos the tests count on. Each test opens
 * the screen, pulls its list down to fetch the glasses' list, then checks the cells, the service's
 * MediaData list, the phone's files and the media store rows. The activity's private fields
 * service, adapter and pendingAction are read by reflection. A refresh comes only from a simulated
 * drag on MyListView, and waits take many short steps so that layout passes can run between them.
 */
package com.alvivel.camera.ui.multimedia;

import static com.alvivel.camera.AppTests.freshSingletons;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.solvodor.glasssync.DefaultSyncManager;

import com.alvivel.camera.AppTests;
import com.alvivel.camera.R;
import com.alvivel.camera.glasslink.SettingModule;
import com.alvivel.camera.ui.gl.PanoPlayerActivity;
import com.alvivel.camera.util.DeviceInfo;
import com.alvivel.camera.util.PrefsHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.Glasses;
import standin.GlassesHttpServer;
import standin.PhoneMediaStore;

/** The sync video screen with the phone bound to the glasses stand-in, one test a job. */
@RunWith(RobolectricTestRunner.class)
public class VideoSyncActivityTest {
	private Application app;
	private GlassesHttpServer glasses;
	private ActivityController<VideoSyncActivity> controller;
	private VideoSyncActivity activity;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The app's singletons outlive a test in Robolectric: make them anew for this app.
		freshSingletons(SettingModule.class, PrefsHelper.class, DeviceInfo.class);
		// PrefsHelper is created for this app before the screen or the modules read it.
		PrefsHelper.getInstance(app);
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// The device id names the hotspot sent to the glasses; see the first test.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		AppTests.onHomeWifi(app);
		Robolectric.setupContentProvider(PhoneMediaStore.class, MediaStore.AUTHORITY);
		glasses = new GlassesHttpServer();
		glasses.start(0);
		// Points the glasses at this test's server before they are installed.
		Glasses.httpAddress = glasses.hostPort();
		Glasses.install(app);
		AppTests.registered(SettingModule.getInstance(app));
		// Each test starts with the sync link already connected.
		DefaultSyncManager.getDefault().connect(Glasses.ADDRESS);
		await(() -> DefaultSyncManager.isConnect());
	}

	@After
	public void tearDown() throws Exception {
		// Tests that close the screen themselves set controller to null.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		// The ImageLoader singleton is destroyed so the next test's screen can initialise it
		// again.
		ImageLoader.getInstance().destroy();
		AppTests.unlink();
		glasses.stop();
	}

	private void await(Callable<Boolean> condition) throws Exception {
		// Up to 1000 tries, 20 ms apart.
		AppTests.await(condition, 1000, Duration.ofMillis(20)); // frames lay the lists out
	}

	private ArrayList<MediaData> videos() {
		// The video list is held by the bound service's binder, not by the adapter.
		return ((MultiMediaService.MediaBinder) field("service")).getMediaList();
	}

	private Object field(String name) {
		return ReflectionHelpers.getField(activity, name);
	}

	private MediaData video(String name) {
		for (MediaData media : videos()) {
			if (name.equals(media.getFileName())) {
				return media;
			}
		}
		return null;
	}

	/** A copy of the glasses' recording on the phone, as a finished download leaves it. */
	private File localCopy(String name) throws Exception {
		File file = new File(MultiMediaService.VIDEO_DIR, name);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// 1024 bytes are enough: the tests only check that a file and a media row exist under
		// VIDEO_DIR.
		out.write(new byte[1024]);
		out.close();
		ContentValues row = new ContentValues();
		row.put(MediaStore.Video.Media.DATA, file.getPath());
		row.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
		app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
		return file;
	}

	/** Opens the screen and waits for the media service. */
	private void open() throws Exception {
		controller = Robolectric.buildActivity(VideoSyncActivity.class).setup();
		activity = controller.get();
		// service becomes non-null once the MultiMediaService is bound.
		await(() -> field("service") != null);
	}

	/** Pulls the shown list down far enough to refresh, then waits for the glasses' list. */
	private void pullDown() throws Exception {
		pull();
		// Done when the service holds as many videos as the glasses and the real list, not the
		// empty default view, is shown.
		await(() -> videos().size() == glasses.names().size()
				&& activity.findViewById(R.id.lv_video).getVisibility() == View.VISIBLE);
	}

	/** Pulls the shown list down far enough to refresh. */
	private void pull() {
		// Pulls whichever list is shown: the video list if visible, otherwise the empty default
		// one.
		MyListView list = (MyListView) activity.findViewById(
				activity.findViewById(R.id.lv_video).getVisibility() == View.VISIBLE ? R.id.lv_video : R.id.default_video);
		long t0 = SystemClock.uptimeMillis();
		// Eleven events 10 ms apart: DOWN at y=10, nine MOVEs, then UP at y=810, a drag of 800
		// pixels.
		for (int i = 0; i <= 10; i++) {
			touch(list, t0, t0 + i * 10,
					i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 10 + 80 * i);
		}
	}

	private static void touch(View list, long t0, long t, int action, int y) {
		// x stays at 100; the event is recycled after dispatch because obtain takes it from a
		// pool.
		MotionEvent e = MotionEvent.obtain(t0, t, action, 100, y, 0);
		list.dispatchTouchEvent(e);
		e.recycle();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		// Idling the main looper runs the work the click posted before anything is asserted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The shown views with that id in the video list, in order. */
	private List<View> inList(int id) {
		List<View> found = new ArrayList<View>();
		collect(activity.findViewById(R.id.lv_video), id, found);
		return found;
	}

	private static void collect(View v, int id, List<View> into) {
		// isShown skips cells that are hidden or out of view.
		if (v.isShown() && v.getId() == id) {
			into.add(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), id, into);
			}
		}
	}

	/** The cell of the list showing that video. */
	private View cell(String name) {
		for (View title : inList(R.id.media_title)) {
			if (name.equals(((TextView) title).getText().toString())) {
				// The title's parent is the cell, from which the tag and select views are found.
				return (View) title.getParent();
			}
		}
		throw new AssertionError("no cell for " + name);
	}

	private int mediaRows(String name) {
		Cursor c = app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
				"_data LIKE ?", new String[] { "%IGlass/Video/" + name }, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void pullingDownSendsTheHotspotAndShowsTheGlassesVideosWithLocalCopiesAsLocal() throws Exception {
		// The first video has a local copy, so before the pull the service lists only it.
		String local = glasses.names().get(0);
		localCopy(local);
		open();
		await(() -> videos().size() == 1);
		pullDown();

		// the phone's hotspot details reached the glasses, which replied with their address
		assertEquals("MBCHOT35693", Glasses.get().connectedSsid);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.lv_video).getVisibility());
		for (String name : glasses.names()) {
			MediaData media = video(name);
			boolean isLocal = name.equals(local);
			// State 1 for the local copy and 0 for the rest; only the local one has a content URI
			// path, shows video_tag and hides the download tag.
			assertEquals(isLocal ? 1 : 0, media.getState());
			assertEquals(isLocal, media.getFilePath().startsWith("content://media/external/video/media/"));
			assertEquals(isLocal ? View.VISIBLE : View.GONE, cell(name).findViewById(R.id.video_tag).getVisibility());
			assertEquals(isLocal ? View.GONE : View.VISIBLE, cell(name).findViewById(R.id.vid_download_tag).getVisibility());
		}

		// the glasses no longer hold the others: pulling again drops them, the local copy stays
		List<String> gone = glasses.names().subList(1, 3);
		// Deletes the other two through the glasses' own CGI endpoint, not through the screen.
		new URL("http://" + glasses.hostPort() + "/cgi-bin/deletefiles?videos&" + gone.get(0) + "&" + gone.get(1))
				.openStream().close();
		pullDown();
		assertEquals(1, videos().size());
		assertEquals(local, videos().get(0).getFileName());
	}

	@Test
	public void downloadsTheSelectedVideosWithPauseAndResumeAndTheyTurnLocal() throws Exception {
		open();
		pullDown();
		final List<String> names = glasses.names().subList(0, 2);
		click(R.id.select_tv);
		for (String name : names) {
			cell(name).findViewById(R.id.select_mark).performClick();
		}
		click(R.id.share_iv);
		// Either of the two may be transferring first, so neither order is assumed.
		await(() -> video(names.get(0)).isTransferring() || video(names.get(1)).isTransferring());
		click(R.id.pause_tv);
		final MediaData paused = video(names.get(0)).isTransferring() ? video(names.get(0)) : video(names.get(1));
		// Pausing puts the transferring video in state 3.
		assertEquals(3, paused.getState());
		File part = new File(MultiMediaService.VIDEO_DIR, paused.getFileName());
		long length = part.length();
		// A 300 ms gap with no growth shows the transfer has stopped.
		Thread.sleep(300);
		assertEquals(length, part.length());

		// dialog_pause in the latest dialog resumes; both must end in state 1, larger than the
		// paused part, with one media row each.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_pause).performClick();
		await(() -> video(names.get(0)).getState() == 1 && video(names.get(1)).getState() == 1);
		for (String name : names) {
			File file = new File(MultiMediaService.VIDEO_DIR, name);
			assertTrue(file.length() > length);
			assertEquals(1, mediaRows(name));
			assertTrue(video(name).getFilePath().startsWith("content://media/external/video/media/"));
		}
		// The unselected third video stays in state 0.
		assertEquals(0, video(glasses.names().get(2)).getState());
	}

	@Test
	public void deletesTheSelectedVideoFromThePhoneAndTheGlasses() throws Exception {
		final String name = glasses.names().get(1);
		final File file = localCopy(name);
		open();
		await(() -> videos().size() == 1);
		pullDown();
		click(R.id.select_tv);
		cell(name).findViewById(R.id.select_mark).performClick();
		click(R.id.delete_iv);
		click(R.id.delete_native_and_remote_pics);

		// Done when both the glasses' list and the phone's file lose the video; its media row and
		// service entry must be gone too.
		await(() -> !glasses.names().contains(name) && !file.exists());
		assertEquals(0, mediaRows(name));
		assertEquals(null, video(name));
		assertEquals(2, glasses.names().size());
		assertEquals(2, videos().size());
	}

	@Test
	public void emptyListShowsTheDefaultViewThenSelectAllDeselectAllAndATapOpensThePlayer() throws Exception {
		open();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.default_video).getVisibility());
		assertEquals(activity.getString(R.string.video_nofind),
				((TextView) activity.findViewById(R.id.tv_picture_null)).getText().toString());
		pullDown();
		MediaAdapter adapter = (MediaAdapter) field("adapter");

		click(R.id.select_tv);
		click(R.id.select_all_tv);
		assertEquals(3, adapter.getSelectedList().size());
		assertEquals(activity.getString(R.string.deselect_all), ((TextView) activity.findViewById(R.id.select_all_tv)).getText());
		// before the rows are bound again, which would also uncheck what is shown
		activity.findViewById(R.id.select_all_tv).performClick();
		assertTrue(adapter.getSelectedList().isEmpty());
		for (MediaData media : videos()) {
			assertFalse(media.isSelected());
		}
		assertEquals(activity.getString(R.string.select_all), ((TextView) activity.findViewById(R.id.select_all_tv)).getText());
		// Leaving selection mode makes a tap on a cell open the player instead of selecting it.
		click(R.id.select_tv);

		String name = glasses.names().get(0);
		cell(name).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(PanoPlayerActivity.class.getName(), started.getComponent().getClassName());
		// The player receives the media's current file path as the "path" extra.
		assertEquals(video(name).getFilePath(), started.getStringExtra("path"));
	}

	@Test
	public void aLiftAwayFromTheTopEndsTheTouchSoAShortPullLaterDoesNotRefresh() throws Exception {
		open();
		MyListView list = (MyListView) activity.findViewById(R.id.default_video);
		long t0 = SystemClock.uptimeMillis();
		touch(list, t0, t0, MotionEvent.ACTION_DOWN, 100);
		list.onScroll(list, 1, 1, 2); // the list scrolls down under the finger
		touch(list, t0, t0 + 100, MotionEvent.ACTION_UP, 100);
		list.onScroll(list, 0, 1, 2); // and flings back to the top
		// The second touch moves only from 400 to 412, a short pull, so no refresh may be left
		// pending from the first touch.
		touch(list, t0 + 1000, t0 + 1000, MotionEvent.ACTION_DOWN, 400);
		touch(list, t0 + 1000, t0 + 1010, MotionEvent.ACTION_MOVE, 410);
		touch(list, t0 + 1000, t0 + 1020, MotionEvent.ACTION_MOVE, 412);
		touch(list, t0 + 1000, t0 + 1030, MotionEvent.ACTION_UP, 412);
		assertEquals(0, (int) (Integer) field("pendingAction"));
	}

	@Test
	public void pullingDownOnAPhoneThatGivesNoDeviceIdSendsTheHotspotNamedByItsAndroidId() throws Exception {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
		// Without a device id the SSID comes from ANDROID_ID: MBCHOT plus 9774d, its first five
		// characters.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		open();
		pullDown();
		assertEquals("MBCHOT9774d", Glasses.get().connectedSsid);
	}

	@Test
	public void whileTheGlassesListIsFetchedTheShownListStaysAsTheListViewWasTold() throws Exception {
		open();
		pullDown();
		new URL("http://" + glasses.hostPort() + "/cgi-bin/deletefiles?videos&" + glasses.names().get(0)).openStream().close();
		// Routing AsyncTasks through a paused executor means the fetch runs only at runAll, so the
		// list can be checked right after it.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		pull();
		await(() -> background.hasQueuedTasks());
		background.runAll(); // the fetch; the list view must be told of each change to what it shows
		ListView list = (ListView) activity.findViewById(R.id.lv_video);
		// The ListView's count must equal its adapter's; they differ if the adapter's data changed
		// without the view being told.
		assertEquals(list.getAdapter().getCount(), list.getCount());
		await(() -> videos().size() == 2);
	}

	@Test
	public void aClosedScreenTakesNoMoreOfTheServiceBroadcasts() throws Exception {
		open();
		Object shown = field("adapter");
		controller.pause().stop().destroy();
		controller = null;
		// After destroy the screen must no longer react: the adapter is still the same object
		// after the broadcast is delivered.
		Intent scanned = new Intent("com.alvivel.camera.ui.multimedia");
		scanned.putExtra("extra_data", "12345");
		LocalBroadcastManager.getInstance(app).sendBroadcast(scanned);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(shown, field("adapter"));
	}
}
