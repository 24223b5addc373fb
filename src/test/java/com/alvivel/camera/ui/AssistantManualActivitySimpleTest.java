/*
 * Checks the manual screen's page turns by calling onFling directly with pairs of move events,
 * reading the "page / total" counter and the title after each swipe, then clicks the action bar's
 * custom view to finish the activity.
 */
package com.alvivel.camera.ui;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.alvivel.camera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AssistantManualActivitySimpleTest {

	/**
	 * Only x varies, with y fixed at 300, so each swipe is judged by the horizontal distance
	 * between its two events.
	 */
	private static MotionEvent at(float x) {
		long t = SystemClock.uptimeMillis();
		return MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, 300, 0);
	}

	@Test
	public void swipesTurnPagesWithinTheManual() {
		AssistantManualActivitySimple a = Robolectric.setupActivity(AssistantManualActivitySimple.class);
		TextView page = a.findViewById(R.id.manual_page);
		TextView title = a.findViewById(R.id.manual_title);
		assertEquals("1 / 9", page.getText().toString());

		// From 400 to 250 is a 150-pixel drag to the left, enough to go forward one page.
		a.onFling(at(400), at(250), 0, 0);
		assertEquals("2 / 9", page.getText().toString());
		assertEquals(a.getString(R.string.search_title), title.getText().toString());

		// a short drag does not turn the page, and there is no page before the first
		a.onFling(at(400), at(300), 0, 0);
		assertEquals("2 / 9", page.getText().toString());
		// From 100 to 400 is a drag to the right: the first goes from page 2 back to page 1, and
		// the second leaves the counter at 1.
		a.onFling(at(100), at(400), 0, 0);
		a.onFling(at(100), at(400), 0, 0);
		assertEquals("1 / 9", page.getText().toString());

		// the bar's title closes the manual
		a.getActionBar().getCustomView().performClick();
		assertEquals(true, a.isFinishing());
	}
}
