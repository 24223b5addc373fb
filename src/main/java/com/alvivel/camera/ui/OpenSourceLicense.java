/*
 * Shows the third-party libraries and their licenses in a list. Tapping a row reads the license
 * text from that row and chooses one of three methods by its first three characters. The chosen
 * method opens WebShow with a license name nested in a Bundle. The close click returns to
 * SettingActivity.
 */
package com.alvivel.camera.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvivel.camera.R;

import java.util.ArrayList;
import java.util.List;

public class OpenSourceLicense extends Activity {
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.license_layout);

		// The third value is the same string resource for every entry.
		List<LicenseEntry> entrys = new ArrayList<>();
		entrys.add(new LicenseEntry("FFmpeg", "GUN LGPL v2.1", getString(R.string.modifyornot)));
		entrys.add(new LicenseEntry("live555", "GUN LGPL v2.1", getString(R.string.modifyornot)));
		entrys.add(new LicenseEntry("mp4v2", "MPL v1.1", getString(R.string.modifyornot)));
		entrys.add(new LicenseEntry("zxing", "Apache v2.0", getString(R.string.modifyornot)));
		entrys.add(new LicenseEntry("zxing-core", "Apache v2.0", getString(R.string.modifyornot)));
		entrys.add(new LicenseEntry("httpcore", "Apache v2.0", getString(R.string.modifyornot)));
		entrys.add(new LicenseEntry("httpmine", "Apache v2.0", getString(R.string.modifyornot)));
		entrys.add(new LicenseEntry("universal-image-loader", "Apache v2.0", getString(R.string.modifyornot)));
		entrys.add(new LicenseEntry("nineoldandroid", "Apache v2.0", getString(R.string.modifyornot)));

		ListView listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(new LicenseAdapter(this, entrys));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Relies on each row from LicenseAdapter having a text_license view whose text is
				// a String, or the cast throws.
				TextView textLicense = (TextView) view.findViewById(R.id.text_license);
				String licence = (String) textLicense.getText();
				String licenceSafe;
				try {
					// For example, "MPL v1.1" gives "MPL" and "Apache v2.0" gives "Apa", which
					// reaches the last branch. Text shorter than three characters throws, and the
					// tap is ignored.
					licenceSafe = licence.substring(0,3);
					if(licenceSafe.equals("GUN")) {
						OpenSourceLicense.this.openGnuLicense();
					}else if(licenceSafe.equals("MPL")) {
						OpenSourceLicense.this.openMplLicense();
					}else {
						OpenSourceLicense.this.openApacheLicense();
					}
				} catch (StringIndexOutOfBoundsException e) {
					return;
				}

			}
		});
	}


	/**
	 * The three open methods differ only in the name value. The receiver must first fetch the
	 * Bundle under extra "Message" and then read "name" from it.
	 */
	public void openGnuLicense() {
		Bundle bundle = new Bundle();
		Intent intent = new Intent(this, WebShow.class);
		String name = "GUN";
		bundle.putString("name", name);
		intent.putExtra("Message", bundle);
		startActivity(intent);
	}

    public void openMplLicense() {
        Bundle bundle = new Bundle();
        Intent intent = new Intent(this, WebShow.class);
        String name = "MPL";
        bundle.putString("name", name);
        intent.putExtra("Message", bundle);
        startActivity(intent);
    }

    public void openApacheLicense() {
        Bundle bundle = new Bundle();
        Intent intent = new Intent(this, WebShow.class);
        String name = "Apache";
        bundle.putString("name", name);
        intent.putExtra("Message", bundle);
        startActivity(intent);
    }

	/**
	 * Finishing means Back from SettingActivity does not return to this list.
	 */
	public void onClick(View view) {
		startActivity(new Intent(this, SettingActivity.class));
		finish();
	}
}
