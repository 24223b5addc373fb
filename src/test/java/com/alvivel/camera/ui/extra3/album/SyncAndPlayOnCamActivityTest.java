/*
 * Runs SyncAndPlayOnCamActivity over a content provider registered for MediaStore that lists three
 * videos named by start time. Every media player reports a 20-minute length. AsyncTasks are queued
 * in tasks instead of run, so a test decides when background loads happen. open and afterScan wait
 * for the media service's local broadcast, then drain the main looper and the queue in turn.
 * Helpers read the activity's private fields by reflection and drive the ruler with synthetic
 * drags.
 */
package com.alvivel.camera.ui.extra3.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alvivel.camera.AppTests;
import com.alvivel.camera.R;
import com.alvivel.camera.ui.gl.PanoViewWrapper;
import com.alvivel.camera.ui.gl.PlayerState;
import com.alvivel.camera.ui.multimedia.MediaData;
import com.alvivel.camera.ui.multimedia.MultiMediaService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import standin.PhoneMediaStore;

/**
 * The album from the side menu's entry, over three 20-minute videos: yesterday 10:00, today 00:10
 * and 00:30. Today's last video is the one the ruler opens on at any time of day.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncAndPlayOnCamActivityTest {
	/**
	 * Matches the date part of the file names, which follow VID_yyyyMMdd_HHmmss.mp4.
	 */
	private static final String DAY = "yyyyMMdd";
	/**
	 * AsyncTask work waits here in submission order until idle or a test runs it.
	 */
	private final List<Runnable> tasks = new ArrayList<Runnable>();
	private ActivityController<SyncAndPlayOnCamActivity> controller;
	private String yesterday, today;

	@Before
	public void setUp() throws Exception {
		// Static flags outlive a test in the same process, so both are set back to false before
		// each one.
		PlaybackSession.restoreOnRotate = false;
		PlaybackSession.loopEnabled = false;
		// the tasks run when the test says, on this thread, once the media service has its list
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		// Every data source reports 20 * 60000 = 1200000 ms, which is 20 minutes, with no
		// preparation delay. That is why a duration of 1200 s is expected later.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20 * 60000, 0));
		// The provider is registered under MediaStore's authority, so the app's MediaStore queries
		// reach PhoneMediaStore.
		Robolectric.setupContentProvider(PhoneMediaStore.class, MediaStore.AUTHORITY);
		Calendar day = Calendar.getInstance();
		// Both days come from the real clock, so the names match the day the test runs.
		// Calendar.add also handles month and year boundaries.
		today = new SimpleDateFormat(DAY).format(day.getTime());
		day.add(Calendar.DATE, -1);
		yesterday = new SimpleDateFormat(DAY).format(day.getTime());
		// The time parts are HHmmss: yesterday at 10:00:00, and today at 00:10:00 and 00:30:00.
		for (String name : new String[] { yesterday + "_100000", today + "_001000", today + "_003000" }) {
			ContentValues row = new ContentValues();
			row.put(MediaStore.Video.Media.DATA,
					new File(Environment.getExternalStorageDirectory(), "IGlass/Video/VID_" + name + ".mp4").getPath());
			RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
		}
	}

	@After
	public void tearDown() {
		// Restores the usual AsyncTask executor, so the next test does not queue into this test's
		// list.
		ShadowPausedAsyncTask.reset();
	}

	private SyncAndPlayOnCamActivity open() throws Exception {
		// The controller is assigned inside the step, because setup is what makes the media
		// service scan and broadcast.
		afterScan(() -> controller = Robolectric.buildActivity(SyncAndPlayOnCamActivity.class).setup());
		return controller.get();
	}

	/** Runs the step, then the queued tasks once the media service has scanned the whole list. */
	private void afterScan(Runnable step) throws Exception {
		scan(step);
		idle();
	}

	/** Runs the step and waits till the media service has scanned the whole list; the tasks stay queued. */
	private void scan(Runnable step) throws Exception {
		// This is a one-element array so the anonymous receiver can set it.
		final boolean[] scanned = { false };
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				scanned[0] = true;
			}
		}, new IntentFilter("com.alvivel.camera.ui.multimedia"));
		// The receiver is registered before the step runs, so a broadcast sent during the step is
		// not missed.
		step.run();
		AppTests.await(() -> scanned[0]);
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		// Running a task can post to the main looper, and that work can queue more tasks. So
		// looper idling and task runs alternate until the queue is empty.
		while (!tasks.isEmpty()) {
			tasks.remove(0).run();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private void click(int id) {
		controller.get().findViewById(id).performClick();
		idle();
	}

	private String text(int id) {
		return ((TextView) controller.get().findViewById(id)).getText().toString();
	}

	private String playing() {
		return ((AlbumItemInfo) ReflectionHelpers.getField(controller.get(), "currentItem")).name;
	}

	private PanoViewWrapper player() {
		return ReflectionHelpers.getField(controller.get(), "panoView");
	}

	/** Drags the ruler by the fraction of its width: right brings earlier times (its width is two hours). */
	private void dragRuler(float fraction) {
		View ruler = controller.get().findViewById(R.id.scalePanel);
		// The drag starts at the centre. With a two-hour ruler, a fraction of 1/8 moves 15 minutes
		// back and 1/2 moves one hour back.
		float x = ruler.getWidth() / 2f, y = ruler.getHeight() / 2f, to = x + ruler.getWidth() * fraction;
		long t = SystemClock.uptimeMillis();
		ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, to, y, 0));
		ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, to, y, 0));
	}

	/** A row of the album's strip, as the strip makes one. */
	private AlbumAdapter.ItemViewHolder row(AlbumAdapter adapter) {
		// The holder is created with view type 0 in a new FrameLayout parent.
		return (AlbumAdapter.ItemViewHolder) adapter.onCreateViewHolder(new FrameLayout(controller.get()), 0);
	}

	@Test
	public void opensOnTodaysLastVideoAndPlaysIt() throws Exception {
		open();
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime()), text(R.id.date_title));
		// The ruler opens at the last video's start, and the duration comes from the 20-minute
		// media info.
		assertEquals("00:30:00", text(R.id.current_play_time));
		assertEquals("00:20:00", text(R.id.tv_duration));
		click(R.id.bt_play);
		assertEquals("VID_" + today + "_003000.mp4", playing());
		assertEquals(PlayerState.PLAYING, player().getPlayerState().getState());
	}

	@Test
	public void groupsTheVideosByDayInStartOrder() throws Exception {
		HashMap<String, AlbumGroup> groups = ReflectionHelpers.getField(open(), "dateGroups");
		assertEquals(2, groups.size());
		assertEquals("VID_" + yesterday + "_100000.mp4", groups.get(yesterday).items.get(0).name);
		List<AlbumItemInfo> todays = groups.get(today).items;
		assertEquals("VID_" + today + "_001000.mp4", todays.get(0).name);
		assertEquals("VID_" + today + "_003000.mp4", todays.get(1).name);
		assertEquals(1200, todays.get(1).durationSeconds);
		// The start is taken from the name, to the second, so the millisecond remainder is zero.
		assertEquals(0, todays.get(1).date.getTimeInMillis() % 1000); // the start is the name's, to the second
	}

	@Test
	public void aDraggedRulerPlaysTheVideoThereFromThatPointAndTheSessionButtonsJump() throws Exception {
		open();
		View ruler = controller.get().findViewById(R.id.scalePanel);
		float x = ruler.getWidth() / 2f, y = ruler.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Moving right by an eighth of the width is 15 minutes back from 00:30, which gives 00:15.
		// That is 5 minutes into the 00:10 video, so a position of 300000 ms is expected, within
		// 100 ms.
		ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x + ruler.getWidth() / 8f, y, 0));
		ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x + ruler.getWidth() / 8f, y, 0));
		idle(); // a quarter hour back: into the 00:10 video, 5 minutes in
		assertEquals("00:15:00", text(R.id.current_play_time));
		assertEquals("VID_" + today + "_001000.mp4", playing());
		assertEquals(5 * 60000, player().getController().getCurrentPosition(), 100);

		// From the 00:10 video, next goes to the 00:30 start and last comes back to 00:10.
		click(R.id.album_next);
		assertEquals("00:30:00", text(R.id.current_play_time));
		assertEquals("VID_" + today + "_003000.mp4", playing());
		click(R.id.album_last);
		assertEquals("00:10:00", text(R.id.current_play_time));
		assertEquals("VID_" + today + "_001000.mp4", playing());
	}

	@Test
	public void theDayListCountsEachDaysVideosAndSwitchesDay() throws Exception {
		open();
		click(R.id.album_days);
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.mylistview);
		// Two days give two rows. The row at position 0 ends with count 2, so it is today, and
		// position 1 is yesterday.
		assertEquals(2, list.getAdapter().getCount());
		TextView first = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.date);
		assertTrue(first.getText().toString().endsWith(": 2"));
		// The view is null, the position is 1 and the id is 1, which picks yesterday. The ruler
		// then moves to its only video at 10:00.
		list.performItemClick(null, 1, 1);
		idle();
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new SimpleDateFormat(DAY).parse(yesterday)),
				text(R.id.date_title));
		assertEquals("10:00:00", text(R.id.current_play_time));
		assertEquals("VID_" + yesterday + "_100000.mp4", playing());
	}

	@Test
	public void turningThePhoneKeepsVideoPositionAndLoopWhichGoesOnThroughTheDay() throws Exception {
		open();
		// Last moves from the 00:30 video to the 00:10 one before the loop is turned on.
		click(R.id.album_last);
		click(R.id.videoloop); // loop on while stopped starts the video at the ruler
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		// The position is read after 5 minutes of playback, and the rotated screen must resume
		// from exactly this value.
		int position = player().getController().getCurrentPosition();
		click(R.id.video_view_ext);
		RuntimeEnvironment.setQualifiers("+land");
		// The configuration change recreates the activity, which sends a new scan broadcast, so it
		// runs through afterScan.
		afterScan(controller::configurationChange); // the recreated screen binds the media service anew
		assertEquals("VID_" + today + "_001000.mp4", playing());
		assertEquals(position, player().getController().getCurrentPosition());
		assertTrue((Boolean) ReflectionHelpers.getField(controller.get(), "loopEnabled"));
		// 16 more minutes make 21 in total, past the 20-minute length. With the loop on, play
		// continues into the day's next video at 00:30.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(16));
		idle();
		assertEquals("VID_" + today + "_003000.mp4", playing());
	}

	@Test
	public void viewModesLocksAndShareNotice() throws Exception {
		// The qualifier is set before opening, so the screen is built in landscape from the start.
		RuntimeEnvironment.setQualifiers("+land");
		open();
		click(R.id.bt_models);
		assertEquals(View.VISIBLE, controller.get().findViewById(R.id.player_tbar_model).getVisibility());
		click(R.id.bt_bowl);
		// The bowl button sets the renderer's viewMode field to 1.
		assertEquals(1, (int) ReflectionHelpers.getField(player().getRenderer(), "viewMode"));
		click(R.id.bt_lock);
		assertEquals(controller.get().getString(R.string.models_unlock), text(R.id.bt_lock));
		View surface = controller.get().findViewById(R.id.surface_view);
		// A tap on the surface while locked must still show the progress bar.
		surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		assertEquals(View.VISIBLE, controller.get().findViewById(R.id.player_tbar_progress).getVisibility());
		click(R.id.share_current);
		assertEquals(controller.get().getString(R.string.share_dialog_content),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.special)).getText().toString());
	}

	@Test
	public void aSessionButtonTappedBeforeTheMediaServiceConnectsLeavesTheAlbumToOpenAsUsual() throws Exception {
		afterScan(() -> {
			// Only create runs here. The click is posted to the front of the main queue, so it
			// runs before any other queued work, ahead of the service's reply.
			controller = Robolectric.buildActivity(SyncAndPlayOnCamActivity.class).create();
			// the tap comes before the media service's answer
			new Handler(Looper.getMainLooper()).postAtFrontOfQueue(() -> controller.get().findViewById(R.id.album_last).performClick());
			controller.start().postCreate(null).resume().visible();
		});
		// After the early tap, the album still opens on today's last video at 00:30.
		assertEquals("00:30:00", text(R.id.current_play_time));
		click(R.id.bt_play);
		assertEquals("VID_" + today + "_003000.mp4", playing());
	}

	@Test
	public void aRulerDraggedOntoAVideoBeforeTheDaysAreIndexedPlaysIt() throws Exception {
		scan(() -> controller = Robolectric.buildActivity(SyncAndPlayOnCamActivity.class).setup());
		// Only the first queued task runs, and the rest stay queued until idle is called.
		tasks.remove(0).run(); // the day's videos load; the index of all days is still to be built
		shadowOf(Looper.getMainLooper()).idle();
		// An eighth of the width is 15 minutes back from 00:30, which gives 00:15 inside the 00:10
		// video.
		dragRuler(1 / 8f); // a quarter hour back: into the 00:10 video
		idle();
		assertEquals("VID_" + today + "_001000.mp4", playing());
		assertEquals(PlayerState.PLAYING, player().getPlayerState().getState());
	}

	@Test
	public void aDayWhoseFirstListedVideoCannotBeReadKeepsItsOtherVideos() throws Exception {
		ContentValues row = new ContentValues();
		row.put(MediaStore.Video.Media.DATA,
				new File(Environment.getExternalStorageDirectory(), "IGlass/Video/VID_" + today + "_235959.mp4").getPath());
		// The extra row, at 23:59:59 today, is registered so that setting it as a player's data
		// source throws an IOException.
		Uri damaged = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
		ShadowMediaPlayer.addException(DataSource.toDataSource(RuntimeEnvironment.getApplication(), damaged), new IOException("damaged"));
		HashMap<String, AlbumGroup> groups = ReflectionHelpers.getField(open(), "dateGroups");
		// The unreadable video is dropped, and today keeps its two readable videos.
		assertEquals(2, groups.get(today).items.size());
	}

	@Test
	public void aDayLoadLeavesThePlayerToTheMainThread() throws Exception {
		open();
		click(R.id.bt_play);
		controller.get().findViewById(R.id.album_last).performClick();
		// The queued load runs on its own thread. After join, the current item is still the old
		// one until the main looper is idled.
		Thread worker = new Thread(tasks.remove(0)); // the day's load, on a worker as Android runs it
		worker.start();
		worker.join();
		assertEquals("VID_" + today + "_003000.mp4", playing());
		idle();
		assertEquals("VID_" + today + "_001000.mp4", playing());
	}

	@Test
	public void aRulerDraggedIntoADayWithFewerVideosPlaysThatDay() throws Exception {
		open(); // on today's second video
		// Yesterday's only video ended at 10:20, yet play must still choose it.
		dragRuler(1 / 2f); // an hour back: yesterday 23:30, after its one video
		idle();
		click(R.id.bt_play);
		assertEquals("VID_" + yesterday + "_100000.mp4", playing());
	}

	@Test
	public void anAlbumRowWithAFilePathShowsItsThumbnailImage() throws Exception {
		open();
		File video = new File(Environment.getExternalStorageDirectory(), "IGlass/videos/VID_" + today + "_120000.mp4");
		// The thumbnail name is the video name with the dot before mp4 turned into an underscore
		// and _thumb.jpg added. It is kept in .thumbnails; the video file itself is never written.
		File thumbnail = new File(Environment.getExternalStorageDirectory(), "IGlass/.thumbnails/VID_" + today + "_120000_mp4_thumb.jpg");
		thumbnail.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(thumbnail)) {
			// A small 16 x 9 JPEG is enough for the row to decode.
			Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		MediaData media = new MediaData();
		media.setFileName(video.getName());
		media.setFilePath(video.getPath());
		((MultiMediaService.MediaBinder) ReflectionHelpers.getField(controller.get(), "mediaBinder")).addMedia(media);
		AlbumAdapter adapter = ReflectionHelpers.getField(controller.get(), "albumAdapter");
		AlbumAdapter.ItemViewHolder row = row(adapter);
		adapter.onBindViewHolder(row, adapter.getItemCount() - 1);
		idle();
		// A null animation means the loading animation is gone.
		assertNull(row.imageView.getAnimation()); // no longer loading
		// The row shows the file name without its extension.
		assertEquals("VID_" + today + "_120000", row.textView.getText().toString());
	}

	@Test
	public void aRecycledAlbumRowShowsOnlyItsNewItem() throws Exception {
		open();
		AlbumAdapter adapter = ReflectionHelpers.getField(controller.get(), "albumAdapter");
		AlbumAdapter.ItemViewHolder row = row(adapter);
		// Binding position 0, then position 1, on one holder queues a thumbnail task for each
		// bind.
		adapter.onBindViewHolder(row, 0);
		adapter.onBindViewHolder(row, 1); // scrolled on before the first item's thumbnail came
		// The second bind's task runs first and the first bind's task last. The row must still
		// show the item from its latest bind, position 1.
		tasks.remove(1).run();
		tasks.remove(0).run(); // the first item's task ends last
		idle();
		assertEquals("VID_" + today + "_001000", row.textView.getText().toString());
	}
}
