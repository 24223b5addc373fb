package com.alvivel.camera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.alvivel.camera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class OpenSourceLicenseTest {

	@Test
	public void eachEntryOpensItsLicenceText() throws Exception {
		OpenSourceLicense a = Robolectric.setupActivity(OpenSourceLicense.class);
		ListView list = (ListView) a.findViewById(R.id.list);
		// populateItems makes the list build its item views from the adapter, so the clicks below
		// have rows to act on.
		shadowOf(list).populateItems();
		// FFmpeg (LGPL), mp4v2 (MPL), zxing (Apache)
		String[][] rows = {{"0", "LGPL-2.1.txt", "GNU LESSER GENERAL PUBLIC LICENSE"},
				{"2", "MPL-1.1.txt", "MOZILLA PUBLIC LICENSE"}, {"3", "Apache-2.0.txt", "Apache License"}};
		for (String[] row : rows) {
			shadowOf(list).performItemClick(Integer.parseInt(row[0]));
			// getNextStartedActivity takes the intent started by the latest click, so every pass
			// checks only its own row while the same list activity is reused.
			Intent show = shadowOf(a).getNextStartedActivity();
			WebShow web = Robolectric.buildActivity(WebShow.class, show).setup().get();
			// The page is taken as the first child of the content frame, so this holds only while
			// the screen's content view is the WebView itself.
			WebView page = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
			assertEquals("file:///android_asset/licenses/" + row[1], shadowOf(page).getLastLoadedUrl());
			try (InputStream in = web.getAssets().open("licenses/" + row[1])) {
				// The file name is the failure message, which shows which asset lacks its heading.
				assertTrue(row[1], new String(in.readAllBytes(), "UTF-8").contains(row[2]));
			}
		}
	}
}
