/*
 * Checks the settings screen's SwitchButton and ItemListDialog under Robolectric. A fake drag
 * checks a switch only once the main looper's clock moves on. Checking a switch makes it draw a
 * different full-width bitmap. A row click sends the request code, index and text to the listener
 * and closes the dialog.
 */
package com.alvivel.camera.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.alvivel.camera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The settings screen's switches and list dialogs. */
@RunWith(RobolectricTestRunner.class)
public class SettingSwitchesTest {

	/**
	 * JUnit makes a new instance for each test, so each test gets its own created and resumed
	 * activity.
	 */
	private final Activity activity = Robolectric.setupActivity(Activity.class);

	/**
	 * Hands the event straight to onTouchEvent with y fixed at 10; every event of one gesture
	 * passes the same down time.
	 */
	private static void touch(View v, int action, long down, long at, float x) {
		v.onTouchEvent(MotionEvent.obtain(down, at, action, x, 10, 0));
	}

	@Test
	public void dragAcrossTurnsTheSwitchOnAndTellsTheListener() {
		activity.setContentView(R.layout.activity_setting);
		SwitchButton sw = (SwitchButton) activity.findViewById(R.id.live_audio);
		// A one-element array lets the anonymous listener write back the last value it was given.
		final boolean[] told = new boolean[1];
		sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton b, boolean checked) {
				told[0] = checked;
			}
		});

		// The finger goes down near the left edge at x 1, moves to x 200 after 200 ms and lifts at
		// 300 ms.
		long t = SystemClock.uptimeMillis();
		touch(sw, MotionEvent.ACTION_DOWN, t, t, 1);
		touch(sw, MotionEvent.ACTION_MOVE, t, t + 200, 200);
		touch(sw, MotionEvent.ACTION_UP, t, t + 300, 200);
		// Lifting does not check the switch at once; only after the looper is idled for 2 s is it
		// checked and the listener told true.
		assertFalse(sw.isChecked());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(sw.isChecked());
		assertTrue(told[0]);
	}

	/** The bitmaps the view draws whole at a point. */
	private static List<Bitmap> bitmaps(View v) {
		// Only drawBitmap(Bitmap, float, float, Paint) calls are recorded; other drawing goes into
		// the 200 by 100 backing bitmap unlisted.
		final List<Bitmap> drawn = new ArrayList<Bitmap>();
		v.draw(new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
				drawn.add(bitmap);
			}
		});
		return drawn;
	}

	@Test
	public void theSwitchDrawsTheTrackOfItsState() {
		activity.setContentView(R.layout.activity_setting);
		SwitchButton sw = (SwitchButton) activity.findViewById(R.id.pic_watermark);
		// Both specs are 0, that is UNSPECIFIED, so the switch takes its own size; no layout pass
		// runs before drawing.
		sw.measure(0, 0);
		Bitmap off = bitmaps(sw).get(0);
		assertEquals(sw.getMeasuredWidth(), off.getWidth());
		sw.setChecked(true);
		Bitmap on = bitmaps(sw).get(0);
		assertEquals(sw.getMeasuredWidth(), on.getWidth());
		// Checked, it must draw another Bitmap object, not the same one again.
		assertNotSame(off, on);
	}

	@Test
	public void listDialogReportsTheChosenRowAndCloses() {
		final Object[] chosen = new Object[3];
		ItemListDialog dialog = new ItemListDialog(activity, new String[] {"720P", "1080P"}, "Resolution", 1,
				new ItemListDialog.ItemChosenListener() {
					@Override
					public void onItemChosen(int requestCode, int index, String item) {
						chosen[0] = requestCode;
						chosen[1] = index;
						chosen[2] = item;
					}
				});
		dialog.show();
		ListView list = (ListView) dialog.findViewById(R.id.lvItemDialog);
		// The list shadow builds the rows without a layout pass, so performItemClick(1) reaches
		// the second row, "1080P".
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(1);
		assertEquals(1, chosen[0]);
		assertEquals(1, chosen[1]);
		assertEquals("1080P", chosen[2]);
		assertFalse(dialog.isShowing());
	}
}
