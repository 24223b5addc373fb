/*
 * Shows details of the glasses and of the app, and runs an update check. onCreate asks AboutModule
 * for four values, which come back on infoHandler; a 1 s message marks them all as timed out
 * unless a reply arrives first. Tapping "update" sends a request through UpdateModule, shows a
 * modal progress dialog and posts a 5 s fallback. updateHandler receives the check result from
 * UpdateModule and closes the dialog. onDestroy detaches both handlers from their modules.
 */
package com.alvivel.camera.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.solvodor.glasssync.DefaultSyncManager;

import com.alvivel.camera.R;
import com.alvivel.camera.glasslink.AboutModule;
import com.alvivel.camera.glasslink.UpdateModule;
import com.alvivel.camera.util.DeviceInfo;

@SuppressLint("HandlerLeak")
public class AboutActivity extends BasePreferenceActivity implements
		android.view.View.OnClickListener {

	private final String tag = "AboutActivity";

	private Preference cpuPreference;
	private Preference ramPreference;
	private Preference versionPreference;
	private Preference uptimePreference;
	private Preference mediaPathPreference;
	private Preference appVersionPreference;
	private Preference factoryResetPreference;

	private AboutModule infoModule;
	private UpdateModule updateModule;
	private ProgressDialog progressDialog;

	/**
	 * The codes from 1 to 6 are used on infoHandler, which AboutModule posts to.
	 */
	private static final int HANDLER_STATUS_TO_UI_CPU = 1;
	private static final int HANDLER_STATUS_TO_UI_RAM = 2;
	private static final int HANDLER_STATUS_TO_UI_VERSION = 3;
	private static final int HANDLER_STATUS_TO_UI_UPTIME = 4;
	private static final int HANDLER_STATUS_TIMEOUT = 6;
	private static final int HANDLER_CHECK_TIMEOUT = 7; // 检查更新超时
	/**
	 * Public because UpdateModule posts this code and HANDLER_CHECK_SUCCESS to updateHandler; they
	 * share values with the info codes, but they go to a different handler, so they never collide.
	 */
	public static final int HANDLER_CHECK_FAIL = 0; // 检查更新失败

	public static final int HANDLER_CHECK_SUCCESS = 1; // 有新版本更新
	/**
	 * Receives the four system values and both timeouts; it reads the preferences assigned in
	 * initViews, which runs before any request is sent.
	 */
	private Handler infoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case HANDLER_STATUS_TIMEOUT: {

				cpuPreference.setSummary(R.string.get_cpu_timeout);
				ramPreference.setSummary(R.string.get_ram_timeout);
				versionPreference.setSummary(R.string.get_version_timeout);
				uptimePreference.setSummary(R.string.get_uptime_timeout);
				break;
			}

			case HANDLER_STATUS_TO_UI_CPU: {

				// Any single reply cancels the shared 1 s timeout, so values that never arrive
				// keep their default summary and never show the timeout text.
				removeMessages(HANDLER_STATUS_TIMEOUT);
				cpuPreference.setSummary((CharSequence) msg.obj);
				break;
			}

			case HANDLER_STATUS_TO_UI_RAM: {

				removeMessages(HANDLER_STATUS_TIMEOUT);
				ramPreference.setSummary((CharSequence) msg.obj);
				break;
			}

			case HANDLER_STATUS_TO_UI_VERSION: {

				removeMessages(HANDLER_STATUS_TIMEOUT);
				versionPreference.setSummary((CharSequence) msg.obj);
				break;
			}

			case HANDLER_STATUS_TO_UI_UPTIME: {

				removeMessages(HANDLER_STATUS_TIMEOUT);
				// The uptime comes in as a boxed Long of milliseconds, and formatUptime turns it
				// into text.
				long uptime = ((Long) msg.obj).longValue();

				uptimePreference.setSummary(formatUptime(uptime));
				break;
			}
			// Posted 5 s after an update check starts. It only fires if updateHandler or
			// onDestroy has not removed it first.
			case HANDLER_CHECK_TIMEOUT: {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				Toast.makeText(AboutActivity.this, R.string.check_update_error,
						Toast.LENGTH_SHORT).show();
			}

			default:
				break;
			}
		}

	};

	private Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {

			// Both outcomes cancel the 5 s fallback first, so the user sees exactly one result and
			// no timeout toast on top of it.
			case HANDLER_CHECK_SUCCESS:

				infoHandler.removeMessages(HANDLER_CHECK_TIMEOUT);

				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				break;

			case HANDLER_CHECK_FAIL:

				infoHandler.removeMessages(HANDLER_CHECK_TIMEOUT);

				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				// 版本不需要更新
				if (msg.arg1 == 1004) {
					Toast.makeText(AboutActivity.this,
							R.string.not_need_update, Toast.LENGTH_SHORT)
							.show();

				} else {
					// Every other code lands here, including the 0 from an invalid reply.
					Toast.makeText(AboutActivity.this,
							R.string.check_update_error, Toast.LENGTH_SHORT)
							.show();
				}

				break;
			}
		};
	};

	private Preference.OnPreferenceClickListener preferenceClickListener = new Preference.OnPreferenceClickListener() {

		@Override
		public boolean onPreferenceClick(Preference preference) {

			if ("update".equals(preference.getKey())) {

				// 网络不可用时，弹提示框
				if (!DeviceInfo.getInstance(getApplicationContext())
						.isNetworkAvailable()) {

					Toast.makeText(AboutActivity.this,
							R.string.network_not_avaliable,
							Toast.LENGTH_LONG)
							.show();

				} else {

					// Calling getInstance with this activity also makes it the context
					// UpdateModule uses for its update dialog.
					updateModule.getInstance(AboutActivity.this)
							.sendRequest(1);

					// The dialog is not cancelable; only updateHandler, the 5 s fallback or
					// onDestroy dismisses it.
					progressDialog.show();
					// If no result arrives in time, HANDLER_CHECK_TIMEOUT closes the dialog and
					// shows check_update_error; that includes a check that UpdateModule never
					// starts.
					infoHandler
							.sendEmptyMessageDelayed(
									HANDLER_CHECK_TIMEOUT,
									5000);

				}

			} else if ("factory_reset".equals(preference.getKey())) {

				DefaultSyncManager manager = DefaultSyncManager.getDefault();
				if (manager != null && DefaultSyncManager.isConnect()) {

				} else {
					Log.w(tag, "Bluetooth unconnect : mManager " + manager);
					Toast.makeText(AboutActivity.this, R.string.bluetooth_error,
							Toast.LENGTH_LONG).show();
				}

				infoModule.sendRequest(5);
			} else {

				Log.w(tag, "---preference key: other");
			}

			return true;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.about_preference);

		ActionBar actionBar = getActionBar();
		actionBar.setCustomView(R.layout.action_bar_view);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		// Runs after setCustomView, because initViews looks up back_view and action_bar_title,
		// which are inside the custom action bar view.
		initViews();

		// 获取系统数据信息模块
		infoModule = AboutModule.getInstance(getApplicationContext());
		infoModule.setHandler(infoHandler);

		// Requests 1 to 4 fill cpu, ram, version and uptime, in the order of the
		// HANDLER_STATUS_TO_UI codes that come back.
		infoModule.sendRequest(1);
		infoModule.sendRequest(2);
		infoModule.sendRequest(3);
		infoModule.sendRequest(4);
		// 1 s after the requests, every summary still waiting turns into its timeout text.
		infoHandler.sendEmptyMessageDelayed(HANDLER_STATUS_TIMEOUT, 1000);

		// The handler is set here, so the success and failure results of a check started by a
		// click can reach updateHandler.
		updateModule = UpdateModule.getInstance(this);
		updateModule.setStatusHandler(updateHandler);

		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(R.string.please_wait_moment);
		progressDialog
				.setMessage(getResources().getText(R.string.checking_update));
		progressDialog.setCancelable(false);
	}

	private void initViews() {

		cpuPreference = findPreference("cpu");
		ramPreference = findPreference("ram");
		versionPreference = findPreference("version");
		uptimePreference = findPreference("uptime");
		mediaPathPreference = findPreference("media_path");
		appVersionPreference = findPreference("app_version");
		// Shows the external storage root with "/IGlass" added to the end.
		mediaPathPreference.setSummary(Environment.getExternalStorageDirectory()
				.toString() + "/IGlass");
		appVersionPreference.setSummary(getAppVersionName());

		factoryResetPreference = findPreference("factory_reset");
		PreferenceScreen preferenceScreen = getPreferenceScreen();
		// Taken off the screen, so "update" is the only preference with a click listener.
		preferenceScreen.removePreference(factoryResetPreference);
		findPreference("update").setOnPreferenceClickListener(preferenceClickListener);

		// 设置返回监听事件
		LinearLayout backLayout = (LinearLayout) findViewById(R.id.back_view);

		// 设置标题
		TextView textView = (TextView) findViewById(R.id.action_bar_title);
		textView.setText(R.string.mini_about);

		backLayout.setOnClickListener(this);

	}

	/**
	 * Splits milliseconds into whole units and picks the format by the largest unit that is not
	 * zero. Example: 3,725,000 ms is 3725 s, which gives hours 1, minutes 2 and seconds 5 in the
	 * hour format. Hours do not roll over into days.
	 */
	private String formatUptime(long ms) {
		StringBuffer sb = new StringBuffer();
		long sec = ms / 1000;
		int seconds = (int) (sec % 60);
		int minites = (int) (sec / 60 % 60);
		int hours = (int) (sec / 60 / 60);

		if (hours > 0) {
			String formatStr = (String) getResources().getText(
					R.string.hanlang_on_time_hour);
			sb.append(String.format(formatStr, hours, minites, seconds));
		} else if (minites > 0) {

			String formatStr = (String) getResources().getText(
					R.string.hanlang_on_time_minute);
			sb.append(String.format(formatStr, minites, seconds));
		} else {

			String formatStr = (String) getResources().getText(
					R.string.hanlang_on_time_second);
			sb.append(String.format(formatStr, seconds));
		}

		return sb.toString();
	}

	// 获取app版本号
	private String getAppVersionName() {
		// The empty string is returned when the package lookup fails.
		String versionName = "";
		try {
			// ---get the package info---
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			versionName = pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	@Override
	public void onClick(View v) {
		// The only view registered with this listener is back_view, so this acts as the back
		// button.
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Detaching the handlers means replies that arrive late are not delivered to this
		// destroyed screen.
		infoModule.clearHandler();

		updateModule.clearStatusHandler();
		// The check's dialog and its 5 s fallback go with the screen.
		infoHandler.removeMessages(HANDLER_CHECK_TIMEOUT);
		progressDialog.dismiss();
	}
	

}
