/*
 * Exercises MultiMediaService's binder against a GlassesHttpServer and a PhoneMediaStore content
 * provider: listing the glasses' videos, and downloading one into VIDEO_DIR, which then gains a
 * media store row. download sets a listener, adds the media, starts the download and polls until a
 * final status arrives. Each test prepares a partial, complete or bad state first, then checks the
 * file, the MediaData path and the media rows.
 */
package com.alvivel.camera.ui.multimedia;

import static com.alvivel.camera.AppTests.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.GlassesHttpServer;
import standin.PhoneMediaStore;

/** MultiMediaService against the glasses' HTTP stand-in: the video list and resumed downloads. */
@RunWith(RobolectricTestRunner.class)
public class MultiMediaServiceTest {
	private GlassesHttpServer glasses;
	private MultiMediaService service;
	private MultiMediaService.MediaBinder binder;

	@Before
	public void setUp() throws Exception {
		glasses = new GlassesHttpServer();
		// The address to use is always read back through hostPort().
		glasses.start(0);
		// Registered under MediaStore.AUTHORITY, so the service's inserts and these queries both
		// reach it.
		Robolectric.setupContentProvider(PhoneMediaStore.class, MediaStore.AUTHORITY);
		service = Robolectric.buildService(MultiMediaService.class).create().get();
		binder = (MultiMediaService.MediaBinder) service.onBind(null);
		// The binder gets a Handler on the main looper, the looper that await advances.
		binder.setHandler(new Handler(Looper.getMainLooper()));
	}

	@After
	public void tearDown() {
		glasses.stop();
	}

	/** Downloads the video as the screen's share does and returns the status it ends with (0 failed, 1 done). */
	private int download(MediaData media, Callable<Boolean> meanwhile) throws Exception {
		// Stays -1 until a final status; state 2 is skipped, so only another state ends the wait.
		final int[] status = { -1 };
		binder.setDownloadListener(new MultiMediaService.DownloadListener() {
			@Override
			public void onStatusChanged(int state) {
				if (state != 2) {
					status[0] = state;
				}
			}
		});
		binder.addMedia(media);
		binder.downloadVideo(media);
		// Waits for both the caller's condition and a final status; the callable also lets a test
		// act, such as cancelling, while polling.
		await(() -> meanwhile.call() && status[0] >= 0);
		return status[0];
	}

	private int mediaRows(String name) {
		Cursor c = service.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
				"_data LIKE ?", new String[] { "%IGlass/Video/" + name }, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void fetchesTheGlassesVideoList() {
		ArrayList<MediaData> list = binder.fetchRemoteMediaList(glasses.hostPort(), "videos");
		List<String> names = new ArrayList<String>();
		for (MediaData media : list) {
			names.add(media.getFileName());
			assertEquals("http://" + glasses.hostPort() + "/data/GlassData/videos/" + media.getFileName(),
					media.getFilePath());
		}
		assertEquals(glasses.names(), names);
	}

	@Test
	public void resumesAPartialDownloadFromWhereItStopped() throws Exception {
		MediaData media = binder.fetchRemoteMediaList(glasses.hostPort(), "videos").get(1);
		byte[] whole;
		try (InputStream in = service.openStream(media.getFilePath(), 0)) {
			whole = in.readAllBytes();
		}
		File local = new File(MultiMediaService.VIDEO_DIR, media.getFileName());
		local.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(local);
		// Leaves the first third on the phone; the whole-file comparison then shows the rest was
		// fetched without repeating that third.
		out.write(whole, 0, whole.length / 3);
		out.close();

		assertEquals(1, download(media, () -> true));
		assertArrayEquals(whole, Files.readAllBytes(local.toPath()));
		// When done, the media's path becomes a media store content URI.
		assertTrue(media.getFilePath().startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString()));
	}

	@Test
	public void aVideoWhoseAddressIsNoUrlFailsToDownload() throws Exception {
		MediaData media = new MediaData();
		media.setFileName(glasses.names().get(0));
		// No scheme, so the address is no URL and the download ends failed with state 0.
		media.setFilePath(glasses.hostPort() + "/data/GlassData/videos/" + media.getFileName());
		assertEquals(0, download(media, () -> true));
		assertEquals(0, media.getState());
	}

	@Test
	public void aVideoAlreadyWhollyOnThePhoneCountsAsDownloaded() throws Exception {
		MediaData media = binder.fetchRemoteMediaList(glasses.hostPort(), "videos").get(0);
		File local = new File(MultiMediaService.VIDEO_DIR, media.getFileName());
		local.getParentFile().mkdirs();
		// The whole video is already on the phone; the download still ends done, with exactly one
		// media row.
		Files.copy(glasses.video(media.getFileName()).toPath(), local.toPath(), StandardCopyOption.REPLACE_EXISTING);
		assertEquals(1, download(media, () -> true));
		assertEquals(1, mediaRows(media.getFileName()));
		assertTrue(media.getFilePath().startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString()));
	}

	@Test
	public void aDownloadStoppedMidwayLeavesNoVideoInTheMediaStore() throws Exception {
		MediaData media = binder.fetchRemoteMediaList(glasses.hostPort(), "videos").get(2);
		final boolean[] stopped = { false };
		// Cancels once the media is transferring; the returned flag then lets the wait end when a
		// final status arrives.
		download(media, () -> {
			if (!stopped[0] && media.isTransferring()) {
				binder.setDownloadEnabled(false); // the screen's cancel
				stopped[0] = true;
			}
			return stopped[0];
		});
		File local = new File(MultiMediaService.VIDEO_DIR, media.getFileName());
		// The part stays shorter than the source, gets no media row and keeps a non-content path.
		assertTrue(local.length() < glasses.video(media.getFileName()).length());
		assertEquals(0, mediaRows(media.getFileName()));
		assertFalse(media.getFilePath().startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString()));
	}
}
