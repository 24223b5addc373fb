/*
 * Exercises ScalePanel, the time ruler, without an activity. The panel is laid out 720 px wide,
 * starts at 10:00 and is given two videos: 10:30 for 120 s and 11:00 for 180 s. Its handler copies
 * every message it receives. Drags are fed in as touch events, then the tests read the time text
 * and the messages: their what codes, and for a video the item in obj and its index in arg1. The
 * panel keeps the calendar it is given and moves it, so session jumps are read straight from that
 * calendar.
 */
package com.alvivel.camera.ui.extra3.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScalePanelTest {

	private ScalePanel panel;
	private Calendar calendar;
	private AlbumItemInfo first, second;
	/**
	 * Copies of the handler's messages, in the order they arrived.
	 */
	private final List<Message> messages = new ArrayList<Message>();

	@Before
	public void setUp() {
		// 720 px show two hours: 10 s a pixel
		panel = new ScalePanel(RuntimeEnvironment.getApplication(), null);
		// The width sets the scale, with two hours over 720 px. For example, a 180 px drag is 1800
		// s, which is 30 minutes.
		panel.layout(0, 0, 720, 100);
		calendar = at(10, 0, 0);
		// The test keeps this same Calendar object and later sets or reads it directly to move or
		// check the ruler.
		panel.setCalendar(calendar);
		first = video(10, 30, 120);
		second = video(11, 0, 180);
		ArrayList<AlbumItemInfo> items = new ArrayList<AlbumItemInfo>();
		items.add(first);
		items.add(second);
		panel.setTimeData(items);
		panel.setTimeBasehandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// A copy is needed because the Looper recycles a message once handleMessage
				// returns, which would clear what, obj and arg1.
				Message copy = new Message();
				copy.copyFrom(msg);
				messages.add(copy);
			}
		});
	}

	private static Calendar at(int hour, int minute, int second) {
		Calendar c = Calendar.getInstance();
		c.set(2017, 8, 2, hour, minute, second);
		// Calendar.set leaves the milliseconds taken from getInstance, so they are zeroed to make
		// start times compare exactly.
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	private static AlbumItemInfo video(int hour, int minute, int seconds) {
		AlbumItemInfo item = new AlbumItemInfo();
		// Every video starts on a whole minute; the third argument is its length in seconds, not a
		// start second.
		item.date = at(hour, minute, 0);
		item.durationSeconds = seconds;
		return item;
	}

	/**
	 * The first x is the press point and the last x is the release point. A single x gives a tap.
	 * Idling afterwards delivers the messages the panel posted to the handler.
	 */
	private void drag(float... xs) {
		panel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, xs[0], 50, 0));
		for (int i = 1; i < xs.length; i++) {
			panel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, xs[i], 50, 0));
		}
		panel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, xs[xs.length - 1], 50, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void dragEndingOnAVideoPlaysItInAGapReloadsAndATapResumes() {
		final List<String> times = new ArrayList<String>();
		panel.setValueChangeListener(new ScalePanel.ValueChangeListener() {
			@Override
			public void onValueChange(float value) {
				times.add(panel.getTimeText());
			}

			@Override
			public void onCalendarChange(Calendar cal) {
			}
		});
		// 400 to 220 is 180 px, which moves the ruler from 10:00 to 10:30, the first video's
		// start. So the play message carries the first item at index 0.
		drag(400, 300, 220); // 180 px left: half an hour later
		assertEquals("10:30:00", panel.getTimeText());
		assertEquals("10:30:00", times.get(times.size() - 1));
		assertEquals(2, messages.get(0).what);
		assertEquals(1, messages.get(1).what);
		assertSame(first, messages.get(1).obj);
		assertEquals(0, messages.get(1).arg1);

		messages.clear();
		// Drags add up: 12 px is 120 s, so 10:30 becomes 10:32, the end of the 120 s video. What 0
		// then means no video is there.
		drag(400, 388); // 2 min later: the first video's end, nothing plays
		assertEquals(0, messages.get(1).what);

		messages.clear();
		// From 10:32, another 30 minutes gives 11:02. That falls within the second video (11:00
		// plus 180 s), at index 1.
		drag(400, 220); // half an hour later: inside the second video
		assertSame(second, messages.get(1).obj);
		assertEquals(1, messages.get(1).arg1);

		messages.clear();
		// A tap moves nothing: the time stays at 11:02 and the message's what is 3.
		drag(400);
		assertEquals(3, messages.get(1).what);
		assertEquals("11:02:00", panel.getTimeText());
	}

	@Test
	public void theBorderVideoOfTheDayBeforeAnswersWithNoIndex() {
		// The border video starts at 23:59 on the previous day and runs 600 s, so it ends at
		// 00:09.
		AlbumItemInfo border = video(23, 59, 600);
		border.date.add(Calendar.DATE, -1);
		panel.setIsBorder(true);
		panel.setBorderFile(border);
		// The shared calendar is moved to 00:02. A 6 px drag adds 60 s, which gives 00:03, inside
		// the border video.
		calendar.set(2017, 8, 2, 0, 2, 0);
		drag(400, 394); // one minute later: 00:03, the border video runs until 00:09
		assertSame(border, messages.get(1).obj);
		// The border item is reported with Integer.MAX_VALUE in arg1 rather than an index into the
		// day's list.
		assertEquals(Integer.MAX_VALUE, messages.get(1).arg1);
	}

	@Test
	public void sessionButtonsSetTheRulerJustBeforeTheVideoToChoose() {
		// 10:31 lies between the two starts. The next jump goes to 1 ms before 11:00, and a second
		// call finds no later start, so nothing changes. From exactly 11:00, the last jump goes to
		// 1 ms before 10:30.
		calendar.set(2017, 8, 2, 10, 31, 0);
		panel.toNextSession();
		assertEquals(second.date.getTimeInMillis() - 1, calendar.getTimeInMillis());
		panel.toNextSession(); // after the last start: stays
		assertEquals(second.date.getTimeInMillis() - 1, calendar.getTimeInMillis());
		calendar.setTimeInMillis(second.date.getTimeInMillis());
		panel.toLastSession();
		assertEquals(first.date.getTimeInMillis() - 1, calendar.getTimeInMillis());
	}

	@Test
	public void movingPastMidnightChangesTheDayFromAnyThread() throws Exception {
		final List<String> dates = new ArrayList<String>();
		panel.setValueChangeListener(new ScalePanel.ValueChangeListener() {
			@Override
			public void onValueChange(float value) {
				assertSame(Looper.getMainLooper(), Looper.myLooper());
				dates.add(panel.getDateText());
			}

			@Override
			public void onCalendarChange(Calendar cal) {
			}
		});
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				// Minus eleven hours from 10:00 lands at 23:00 on the previous day. The call is
				// made on a thread other than main.
				panel.setPosition(-11 * 60 * 60 * 1000L);
			}
		});
		worker.start();
		worker.join();
		// The listener's call was posted to the main looper. It runs here, on the main thread,
		// which the listener asserts.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(panel.dateChanged);
		assertEquals("2017-09-01", dates.get(0));
	}
}
