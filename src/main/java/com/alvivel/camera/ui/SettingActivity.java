/*
 * Shows and edits the glass camera's settings. At start, stored values from PrefsHelper fill the
 * checkboxes and labels. Toggling a checkbox sends a boolean setting through the shared
 * SettingModule and arms a one-second timeout on messageHandler. A glass reply (what 1001, arg1 =
 * setting id) cancels that timeout; if the timeout fires first, it flips the box back and shows a
 * dialog. Wifi sync runs from WifiScanActivity through onActivityResult to sendWifiConfig, guarded
 * by a ten-second timeout that the glass_wifi_ap_changed broadcast cancels. List choices come back
 * through onItemChosen, keyed by request codes 1 to 3.
 */
package com.alvivel.camera.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.solvodor.glasssync.services.SyncException;

import com.alvivel.camera.R;
import com.alvivel.camera.glasslink.SettingModule;
import com.alvivel.camera.ui.extra3.userinfo.UserInfoDialog;
import com.alvivel.camera.util.DeviceInfo.WifiCipher;
import com.alvivel.camera.util.ItemListDialog;
import com.alvivel.camera.util.ItemListDialog.ItemChosenListener;
import com.alvivel.camera.util.PrefsHelper;
import com.alvivel.camera.util.sweetdialog.SweetDialog;
import com.alvivel.camera.util.sweetdialog.SweetDialog.OnButtonClickListener;

/**
 * 设置主界面
 */
public class SettingActivity extends BaseFragmentActivity implements CompoundButton.OnCheckedChangeListener,
		ItemChosenListener {

	/**
	 * Also used as the key for registering and unregistering messageHandler with SettingModule.
	 */
	private final String TAG = "SettingActivity";

	private CheckBox liveAudioBox;
	private CheckBox picWatermarkBox;
	private CheckBox videoWatermarkBox;
	private CheckBox cameraModeBox;

	private TextView syncStatusText;
	private ProgressBar progressBar;

	private SettingModule settingModule;

	/**
	 * Message "what" codes for delayed timeouts; they share one switch with the reply code 1001,
	 * so they must stay distinct from it.
	 */
	private final int msgLiveAudioTimeout = 1;
	private final int msgPicWatermarkTimeout = 2;
	private final int msgVideoWatermarkTimeout = 3;
	private final int msgCameraModeTimeout = 4;
	private final int msgWifiSyncTimeout = 5;
	private final int msgWifiStateTimeout = 6;

	private final int firstState = 1;
	private final int secondState = 2;
	private final int thirdState = 3;

	/**
	 * Both values are in milliseconds: 10 s for a wifi config to be confirmed, 5 s for the glass
	 * to report its connected ssid.
	 */
	private long wifiSyncTimeoutMs = 10000;
	private long wifiStateTimeoutMs = 5000;

	/**
	 * These arrays are loaded in onCreate before bindViews, which indexes them, and they are
	 * reused as the item lists of the choice dialogs.
	 */
	private String[] minuteValues;
	private String[] workModeValues;
	private String[] resolutionValues;

	private UserInfoDialog userInfoDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setting);

		minuteValues = this.getResources().getStringArray(R.array.minutes_values);
		workModeValues = this.getResources().getStringArray(R.array.work_mode_values);
		resolutionValues = this.getResources().getStringArray(R.array.resolution_values);

		// Registering the handler lets glass replies reach messageHandler; the registration lasts
		// until onDestroy.
		settingModule = SettingModule.getInstance(getApplicationContext());
		settingModule.registerHandler(TAG, messageHandler);
		bindViews();

		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("glass_wifi_ap_changed");
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		registerReceiver(wifiStateReceiver, iFilter);

		/* 初始化用户信息对话框 */
		userInfoDialog = new UserInfoDialog(SettingActivity.this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Drops every pending message, so no timeout reverts a checkbox or rewrites the status
		// text once the activity is stopped.
		messageHandler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		Log.i(TAG, "onDestroy-----------");

		settingModule.unregisterHandler(TAG);

		unregisterReceiver(wifiStateReceiver);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 matches the startActivityForResult call for WifiScanActivity in onClick.
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					String ssid = data.getExtras().getString("wifiName");
					String pwd = data.getExtras().getString("wifiPassword");
					int security = data.getExtras().getInt("security");

					// The security value is mapped to a WifiCipher ordinal: 0 gives NOPASS, 1
					// gives WEP, and any other value gives WPA. For example, 2 gives WPA.
					int type;
					if (0 == security) {
						type = WifiCipher.WIFICIPHER_NOPASS.ordinal();
					} else if (1 == security) {
						type = WifiCipher.WIFICIPHER_WEP.ordinal();
					} else {
						type = WifiCipher.WIFICIPHER_WPA.ordinal();
					}

					String wifiTips = String.format(getString(R.string.wifi_syncing), ssid);
					syncStatusText.setText(wifiTips);
					SettingModule.getInstance(
							getApplicationContext()).sendWifiConfig(ssid, pwd, type);

					// The ssid travels as the message object so the timeout text can name the
					// network.
					Message msg = messageHandler.obtainMessage(msgWifiSyncTimeout, ssid);
					messageHandler.sendMessageDelayed(msg, wifiSyncTimeoutMs);
				}
			} else if (resultCode == RESULT_CANCELED) {
				// Hides the progress bar that was shown when the scan started, then asks the glass
				// which network it is on.
				progressBar.setVisibility(View.GONE);
				/*
				 * back to UI, syncStatusText displays the current authenticated ssid
				 */
				requestWifiState();
			}
		}
	}

	/**
	 * Bound to the thread that creates the activity. It handles both glass replies and this
	 * activity's own timeout messages.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// reply from the glass, arg1 is the setting id
			case 1001:
				// These arg1 ids are the same ids passed to sendBooleanSetting, so each reply
				// cancels the timeout of the setting it confirms.
				switch (msg.arg1) {
				case 5:
					messageHandler.removeMessages(msgLiveAudioTimeout);
					break;

				case 2:
					messageHandler.removeMessages(msgPicWatermarkTimeout);
					break;

				case 1:
					messageHandler.removeMessages(msgVideoWatermarkTimeout);
					break;

				case 15:
					messageHandler.removeMessages(msgCameraModeTimeout);
					break;

				// connected wifi state of the glass
				case 14:
					messageHandler.removeMessages(msgWifiStateTimeout);
					String ssid = (String) msg.obj;
					Log.i(TAG, "getWifiConnectState ok---ssid=" + ssid);
					// An empty ssid means the glass is not on any wifi network.
					if (ssid.equals("")) {
						syncStatusText.setText(R.string.wifi_disconnected);
					} else {
						String connectTips = ssid + getString(R.string.wifi_sync_success);
						syncStatusText.setText(connectTips);
					}
					break;

				// ignore undefined stage
				default:
					break;
				}
				break;

			case msgLiveAudioTimeout:
				// The flag is set before setChecked so that the onCheckedChanged call it triggers
				// is swallowed and sends nothing. For example, if a user checks the box and no
				// reply comes within 1000 ms, the box is unchecked again.
				suppressCheckCallback = true;
				liveAudioBox.setChecked(liveAudioBox.isChecked() ? false : true);
				showMessageDialog(R.string.set_live_audio_timeout);
				break;

			case msgPicWatermarkTimeout:
				suppressCheckCallback = true;
				picWatermarkBox.setChecked(picWatermarkBox.isChecked() ? false : true);
				showMessageDialog(R.string.set_pic_watermark_timeout);
				break;

			case msgVideoWatermarkTimeout:
				suppressCheckCallback = true;
				videoWatermarkBox.setChecked(videoWatermarkBox.isChecked() ? false : true);
				showMessageDialog(R.string.set_video_watermark_timeout);
				break;

			case msgCameraModeTimeout:
				suppressCheckCallback = true;
				cameraModeBox.setChecked(cameraModeBox.isChecked() ? false : true);
				showMessageDialog(R.string.set_tachograph_mode_timeout);
				break;

			case msgWifiSyncTimeout:
				// msg.obj is the ssid placed on the message in onActivityResult.
				String wifiTips = (String) msg.obj + getString(R.string.wifi_sync_fail);
				syncStatusText.setText(wifiTips);
				progressBar.setVisibility(View.GONE);
				break;

			case msgWifiStateTimeout:
				syncStatusText.setText(R.string.get_wifi_state_timeout);
				break;

			default:
				break;
			}
		}
	};

	private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("glass_wifi_ap_changed")) {
				String ssid = intent.getStringExtra("connected_ssid");
				Log.i(TAG, "wifi connect state---connected_ssid = " + ssid);
				// Unless the ssid is the empty string, the broadcast counts as success: it cancels
				// the sync timeout and hides the progress bar.
				if ((ssid == null) || (!ssid.equals(""))) {
					messageHandler.removeMessages(msgWifiSyncTimeout);
					String wifiTips = ssid + getString(R.string.wifi_sync_success);
					syncStatusText.setText(wifiTips);
					progressBar.setVisibility(View.GONE);
				} else {
					// reason defaults to 1 when it is absent, so only an explicit 2 shows the
					// authentication failure; any other reason leaves the text unchanged.
					int reason = intent.getIntExtra("reason", 1);
					if (reason == 2) {
						// authentication failure
						syncStatusText.setText(getString(R.string.wifi_fail_auth));
					}
				}
			}
		}
	};

	private void bindViews() {

		syncStatusText = (TextView) findViewById(R.id.tv_syncwifi_info);
		progressBar = (ProgressBar) findViewById(R.id.check_progress);

		liveAudioBox = (CheckBox) findViewById(R.id.live_audio);
		picWatermarkBox = (CheckBox) findViewById(R.id.pic_watermark);
		videoWatermarkBox = (CheckBox) findViewById(R.id.video_watermark);
		cameraModeBox = (CheckBox) findViewById(R.id.camera_mode);

		// The stored states are shown before the listeners are set, so showing them sends nothing.
		liveAudioBox.setChecked(PrefsHelper.getBoolean("KEY_LIVE_AUDIO", false));
		picWatermarkBox.setChecked(PrefsHelper.getBoolean(
				"KEY_PICTURE_WATER_MARK", false));
		videoWatermarkBox.setChecked(PrefsHelper.getBoolean(
				"KEY_VIDEO_WATER_MARK", false));
		cameraModeBox
				.setChecked(PrefsHelper.getBoolean("KEY_CAMERA_MODE", false));

		liveAudioBox.setOnCheckedChangeListener(this);
		picWatermarkBox.setOnCheckedChangeListener(this);
		videoWatermarkBox.setOnCheckedChangeListener(this);
		cameraModeBox.setOnCheckedChangeListener(this);

		// 目前只支持前两种模式，其他模式强制转成第一种
		int workModeIdx = PrefsHelper.getInt("KEY_WORK_MODE", 0);
		// Only 0 and 1 survive; any other stored value, such as 2, is shown as mode 0.
		workModeIdx = workModeIdx == 0 ? 0 : workModeIdx == 1 ? 1 : 0;
		((TextView) findViewById(R.id.tv_mode_name)).setText(workModeValues[workModeIdx]);
		((TextView) findViewById(R.id.tv_resolution)).setText(PrefsHelper.getString(
				"KEY_RESOLUTION", resolutionValues[1]));

		// Defaults to the first minute value; exactly "1" gets the singular unit, and any other
		// value gets the plural.
		String minuteKey = PrefsHelper.getString("KEY_SUBSECTION", minuteValues[0]);
		if (minuteKey.equals("1")) {
			((TextView) findViewById(R.id.tv_subsection)).setText(minuteKey + " "
					+ getString(R.string.minute));
		} else {
			((TextView) findViewById(R.id.tv_subsection)).setText(minuteKey + " "
					+ getString(R.string.minutes));
		}

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Back opens BindSildeMenuActivity and finishes this activity rather than only popping
			// it.
			this.startActivity(new Intent(this, BindSildeMenuActivity.class));
			finish();
			break;
		case R.id.the_userInfo:
			/* 弹出用户信息对话框 */
			userInfoDialog.showDialog();
			break;
		case R.id.work_mode_id:
			// Every glass-facing action is gated on the connection; without one, a
			// connected_failed dialog is shown instead.
			if (isGlassConnected()) {
				showConfirmDialog(R.string.reg_hint, R.string.set_work_mode_hint1,
						new OnButtonClickListener() {

							@Override
							public void onClick(SweetDialog sweetDialog) {
								// Request code 3 routes the chosen item to the work-mode branch of
								// onItemChosen.
								new ItemListDialog(SettingActivity.this, workModeValues, getString(R.string.set_work_mode), 3,
										SettingActivity.this).show();
								sweetDialog.dismiss();
							}
						}, new OnButtonClickListener() {

							@Override
							public void onClick(SweetDialog sweetDialog) {
								sweetDialog.dismiss();
							}
						});

			} else {
				showMessageDialog(R.string.connected_failed);
			}
			break;
		case R.id.video_resolution:
			if (isGlassConnected()) {
				new ItemListDialog(this, resolutionValues, getString(R.string.title_resolution), 1,
						SettingActivity.this).show();
			} else {
				showMessageDialog(R.string.connected_failed);
			}
			break;
		case R.id.subsection_record:
			if (isGlassConnected()) {
				// The labels follow the same rule as bindViews: index 0 gets the singular unit,
				// the rest get the plural. Request code 2 picks the minutes branch.
				String[] vals = new String[4];
				for (int i = 0; i < minuteValues.length; i++) {
					if (i == 0) {
						vals[0] = minuteValues[0] + " "
								+ getResources().getString(R.string.minute);
					} else {
						vals[i] = minuteValues[i] + " "
								+ getResources().getString(R.string.minutes);
					}
				}
				new ItemListDialog(this, vals, getString(R.string.title_minutes), 2,
						SettingActivity.this).show();
			} else {
				showMessageDialog(R.string.connected_failed);
			}
			break;
		case R.id.sync_wlan:
			if (isGlassConnected()) {
				// The progress bar stays visible until the scan is cancelled, a success broadcast
				// arrives, or the sync timeout fires.
				startActivityForResult(new Intent(this, WifiScanActivity.class), 0);
				progressBar.setVisibility(View.VISIBLE);
			} else {
				showMessageDialog(R.string.connected_failed);
			}
			break;
		case R.id.app_about:
			Intent aboutIntent = new Intent(this, AboutActivity.class);
			startActivity(aboutIntent);
			break;
		case R.id.opensource:
			Intent opensourceIntent = new Intent(this, OpenSourceLicense.class);
			startActivity(opensourceIntent);
			break;
		default:
			break;
		}
	}

	/**
	 * A SyncException is treated the same as being disconnected.
	 */
	private boolean isGlassConnected() {
		boolean isConnected = false;

		try {
			isConnected = settingModule.isConnected();
		} catch (SyncException e) {

		}

		return isConnected;
	}

	/**
	 * The single OK button has a null listener.
	 */
	private void showMessageDialog(int msgId) {
		SweetDialog dialog = new SweetDialog(this);
		dialog.setTitleText(msgId);
		dialog.setConfirmButton(R.string.ok, null);
		dialog.show();
	}

	private void showConfirmDialog(int titleId, int msgId, OnButtonClickListener positiveListener,
			OnButtonClickListener negativeListener) {
		SweetDialog dialog = new SweetDialog(this);
		dialog.setTitleText(titleId);
		dialog.setContentText(msgId);

		dialog.setConfirmButton(R.string.ok, positiveListener);
		dialog.setCancelButton(R.string.cancel, negativeListener);
		dialog.show();
	}

	/**
	 * 获取当前认证的ssid
	 */
	private void requestWifiState() {
		// The reply comes back as what 1001 with arg1 14; otherwise the 5 s timeout shows
		// get_wifi_state_timeout.
		syncStatusText.setText(R.string.get_wifi_state);
		SettingModule.getInstance(getApplicationContext()).requestConnectedSsid();

		messageHandler.sendEmptyMessageDelayed(msgWifiStateTimeout, wifiStateTimeoutMs);
	}

	/**
	 * One flag is shared by all four checkboxes; it is set by a timeout revert and cleared by the
	 * next onCheckedChanged call.
	 */
	private boolean suppressCheckCallback = false;

	@Override
	public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
		// Ignore call back when reset check box
		if (suppressCheckCallback) {
			Log.e(TAG, "Reset check box state ignore onCheckedChancged");
			suppressCheckCallback = false;
			return;
		}

		// When the glass is not connected, the box is flipped back to its previous state and
		// nothing is sent.
		if (!isGlassConnected()) {
			checkBox.setChecked(isChecked ? false : true);
			showMessageDialog(R.string.connected_failed);
			return;
		}

		switch (checkBox.getId()) {
		case R.id.live_audio:
			// The ids 5, 2, 1 and 15 must match the reply cases in messageHandler. Each send arms
			// a 1000 ms timeout that only the matching reply cancels.
			settingModule.sendBooleanSetting(5, isChecked);
			messageHandler.sendEmptyMessageDelayed(msgLiveAudioTimeout, 1000);
			break;

		case R.id.pic_watermark:
			settingModule.sendBooleanSetting(2, isChecked);
			messageHandler.sendEmptyMessageDelayed(msgPicWatermarkTimeout, 1000);
			break;

		case R.id.video_watermark:
			settingModule.sendBooleanSetting(1, isChecked);
			messageHandler.sendEmptyMessageDelayed(msgVideoWatermarkTimeout, 1000);
			break;

		case R.id.camera_mode:
			settingModule.sendBooleanSetting(15, isChecked);
			messageHandler.sendEmptyMessageDelayed(msgCameraModeTimeout, 1000);
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemChosen(int requestCode, int position, String chosen) {
		switch (requestCode) {
		// video resolution
		case 1:
			// position indexes the same array that was given to the dialog. The value is sent to
			// the glass, stored, and shown.
			SettingActivity.this.settingModule.setVideoResolution(resolutionValues[position]);
			PrefsHelper.putString("KEY_RESOLUTION", resolutionValues[position]);
			((TextView) findViewById(R.id.tv_resolution)).setText(resolutionValues[position]);
			break;
		// subsection minutes
		case 2:
			// The raw minute value, without its unit, is what is sent and stored; the label adds
			// the unit.
			SettingActivity.this.settingModule.setMinutes(minuteValues[position]);
			PrefsHelper.putString("KEY_SUBSECTION", minuteValues[position]);
			if (position == 0) {
				((TextView) findViewById(R.id.tv_subsection)).setText(minuteValues[0] + " "
						+ getResources().getString(R.string.minute));
			} else {
				((TextView) findViewById(R.id.tv_subsection)).setText(minuteValues[position] + " "
						+ getResources().getString(R.string.minutes));
			}
			break;
		// work mode
		case 3:
			// Work mode is only stored and displayed, not sent through settingModule. On the next
			// start, bindViews shows any stored value other than 0 or 1 as mode 0.
			PrefsHelper.putInt("KEY_WORK_MODE", position);
			((TextView) findViewById(R.id.tv_mode_name)).setText(workModeValues[position]);
			break;

		default:
			break;
		}
	}

}
