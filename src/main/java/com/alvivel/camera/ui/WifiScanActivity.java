/*
 * Shows the Wi-Fi networks from the phone's scan results, one row per name, and refreshes the list
 * each time a scan finishes. Tapping a secured network asks for its password in a dialog, while an
 * open one is chosen at once. choose() either returns the choice as the activity result or sends
 * it with UpdateModule, then finishes in both cases. The networks list and the adapter rows are
 * filled together, so a row's position finds its ScanResult.
 */
package com.alvivel.camera.ui;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.alvivel.camera.R;
import com.alvivel.camera.glasslink.UpdateModule;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the Wi-Fi networks the phone sees and asks the password of a secured one. The choice goes
 * back as "wifiName", "wifiPassword" and int "security" (0 open, 1 WEP, 2 WPA); opened with
 * "startFrom" = "update" it is handed to UpdateModule.sendUpdateRequest instead.
 */
public class WifiScanActivity extends ListActivity {

	private WifiManager wifiManager;
	/**
	 * Parallel to the adapter: index i holds the ScanResult shown in row i.
	 */
	private final List<ScanResult> networks = new ArrayList<ScanResult>();
	private ArrayAdapter<String> adapter;

	private final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showResults();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.shell_wifi_title);
		wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		setListAdapter(adapter);

		// Registered before startScan so the finished scan is not missed; showResults first shows
		// whatever results are already cached.
		registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		showResults();
		wifiManager.startScan();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate.
		unregisterReceiver(scanReceiver);
	}

	/** One row per network name; hidden networks without a name are left out. */
	private void showResults() {
		// Both are cleared together to keep their indices aligned.
		networks.clear();
		adapter.clear();
		List<ScanResult> results = wifiManager.getScanResults();
		if (results == null) {
			return;
		}
		for (ScanResult result : results) {
			String ssid = result.SSID;
			// The same name from several access points gets one row, and the first result seen
			// decides its security type.
			if (ssid != null && ssid.length() > 0 && adapter.getPosition(ssid) < 0) {
				networks.add(result);
				adapter.add(ssid);
			}
		}
	}

	/**
	 * Matches substrings of the capabilities string: "[WPA2-PSK-CCMP][ESS]" gives 2, "[ESS]" gives
	 * 0, and WEP is checked first.
	 */
	private static int securityOf(ScanResult result) {
		String caps = result.capabilities == null ? "" : result.capabilities;
		if (caps.contains("WEP")) {
			return 1;
		} else if (caps.contains("PSK") || caps.contains("EAP") || caps.contains("SAE")) {
			return 2;
		}
		return 0;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		final String ssid = networks.get(position).SSID;
		final int security = securityOf(networks.get(position));
		// Open networks skip the dialog and go on with an empty password.
		if (security == 0) {
			choose(ssid, "", security);
			return;
		}

		final EditText passwordEdit = new EditText(this);
		passwordEdit.setId(R.id.wifi_password);
		passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.shell_wifi_password, ssid))
				.setView(passwordEdit)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The password is read when OK is pressed; cancel chooses nothing and
						// keeps the list open.
						choose(ssid, passwordEdit.getText().toString(), security);
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	private void choose(String ssid, String password, int security) {
		// This path sets no result, so a caller waiting for one gets RESULT_CANCELED.
		if ("update".equals(getIntent().getStringExtra("startFrom"))) {
			UpdateModule.getInstance(getApplicationContext()).sendUpdateRequest(ssid, password, security);
		} else {
			Intent data = new Intent();
			data.putExtra("wifiName", ssid);
			data.putExtra("wifiPassword", password);
			data.putExtra("security", security);
			setResult(RESULT_OK, data);
		}
		finish();
	}
}
