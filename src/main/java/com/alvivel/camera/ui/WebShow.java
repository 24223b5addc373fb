package com.alvivel.camera.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows a licence text from assets/licenses, named by the "Message" bundle's "name": "GUN" is the
 * LGPL v2.1, "MPL" the MPL v1.1 and anything else the Apache v2.0.
 */
public class WebShow extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getBundleExtra("Message");
		String name = bundle == null ? null : bundle.getString("name");

		String file;
		if ("GUN".equals(name)) {
			file = "LGPL-2.1.txt";
		} else if ("MPL".equals(name)) {
			file = "MPL-1.1.txt";
		} else {
			file = "Apache-2.0.txt";
		}

		WebView webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl("file:///android_asset/licenses/" + file);
	}
}
