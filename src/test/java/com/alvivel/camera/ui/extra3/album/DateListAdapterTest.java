/*
 * Builds a DateListAdapter from a list of day strings and a map of video counts by day. It checks
 * that there is one row per listed day, and that a row's date text joins the day and its count as
 * "day, Videos : n". The row at position 1 shows the second listed day, so rows follow the list's
 * order.
 */
package com.alvivel.camera.ui.extra3.album;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;
import android.widget.TextView;

import com.alvivel.camera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class DateListAdapterTest {

	@Test
	public void eachDayShowsItsVideoCount() {
		ArrayList<String> dates = new ArrayList<String>(Arrays.asList("2017-09-02", "2017-09-03"));
		HashMap<String, Integer> counts = new HashMap<String, Integer>();
		counts.put("2017-09-02", 2);
		counts.put("2017-09-03", 1);
		DateListAdapter adapter = new DateListAdapter(RuntimeEnvironment.getApplication(), dates, counts);
		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
		assertEquals(2, adapter.getCount());
		// A null convertView makes the adapter inflate a new row into the parent.
		TextView row = (TextView) adapter.getView(1, null, parent).findViewById(R.id.date);
		assertEquals("2017-09-03, Videos : 1", row.getText().toString());
	}
}
