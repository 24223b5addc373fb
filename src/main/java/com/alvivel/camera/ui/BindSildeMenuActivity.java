/*
 * Runs the screen for bound glasses: it picks a themed layout from a saved color and shows the
 * locked Bluetooth device's name and address. It also mirrors the device's battery, storage and
 * recording state. PowerStorageModule and SettingModule post replies to uiHandler and bindHandler,
 * which refresh the text views or toggle the rotating record circle. The record button goes
 * through a confirm dialog and a two-second countdown on a worker thread, then connectHandler
 * starts or resets the chronometer. Last shown battery and storage text is saved to preferences on
 * destroy and shown again on resume before fresh values are requested.
 */
package com.alvivel.camera.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.solvodor.glasssync.DefaultSyncManager;
import cn.solvodor.glasssync.services.SyncException;

import com.nineoldandroids.view.ViewHelper;
import com.alvivel.camera.R;
import com.alvivel.camera.glasslink.PowerStorageModule;
import com.alvivel.camera.glasslink.SettingModule;
import com.alvivel.camera.glasslink.UpdateModule;
import com.alvivel.camera.util.DrawerUtils;
import com.alvivel.camera.util.PrefsHelper;
import com.alvivel.camera.util.UnbindController;
import com.alvivel.camera.util.sweetdialog.SweetDialog;

public class BindSildeMenuActivity extends BaseFragmentActivity implements
		DrawerLayout.DrawerListener, View.OnClickListener {
	private PowerStorageModule powerStorageModule;
	private SettingModule settingModule;
	private DrawerLayout drawerLayout;
	private View bindMenu;
	private TextView allSpaceText;
	private TextView useSpaceText;
	private TextView batteryPercentText;
	private TextView glassNameText;
	private TextView glassMacText;
	private ProgressBar batteryBar;
	private ProgressDialog progressDialog;
	/**
	 * Points at the live screen from onCreate until onDestroy sets it back to null.
	 */
	public static BindSildeMenuActivity instance = null;
	private final String logTag = "BindSildeMenuActivity";
	/**
	 * Preferences file that saveStatus writes and loadStatus reads as a cache of the last shown
	 * values.
	 */
	private final String batteryPrefsName = "bettery";
	/**
	 * Values for the what field of messages; battery updates reach uiHandler with what 1.
	 */
	private final int messageStorageCode = 2;
	private final int messageBatteryCode = 3;
	private final int messageRecordCode = 4;
	private final int messageCountdownCode = 5;
	private final int messageConnectCode = 300;
	private ImageView recorderButton;
	private Chronometer chronometer;
	private ImageView recordCircle;
	private ImageView tachagraphView;
	private Context context;
	/**
	 * Set by connectHandler: true once the chronometer was started after a countdown, false after
	 * a failed check.
	 */
	private boolean connected = false;
	private boolean isBusy = false;
	/**
	 * Copy of the used-space string from the latest refreshStorage call.
	 */
	private String usedSpace = "";

	/**
	 * PowerStorageModule posts here through setHandler, and the countdown thread posts its ticks
	 * here.
	 */
	public Handler uiHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				refreshBattery();
				break;
			case messageStorageCode:
				refreshStorage();
				break;
			case messageRecordCode:
				// Drops any queued what-1003 messages on this handler before the toggle below.
				uiHandler.removeMessages(1003);
				// Toggle: a visible circle counts as recording, so each message flips the shown
				// state.
				if (recordCircle.getVisibility() == View.VISIBLE) {
					stopRecordAnimation();
				} else {
					startRecordAnimation();
				}
				break;
			case messageCountdownCode:
				// arg1 runs 1 to 4 from startRecordCountdown; for example 2 gives hint01 followed
				// by " : 2", while 3 and 4 switch the title to hint02.
				int continueCount = msg.arg1;
				if (continueCount < 3) {
					progressDialog.setTitle(getResources().getString(
							R.string.video_record_hint01)
							+ " : " + (continueCount % 10));
				} else {
					progressDialog.setTitle(getResources().getString(
							R.string.video_record_hint02));
				}
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Registered with SettingModule under logTag; a 1003 message with obj "record" shows
	 * recording, and any other obj, null included, stops it.
	 */
	public Handler bindHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1003:
				// Removes queued toggle messages so a pending flip cannot reverse the explicit
				// state set here.
				uiHandler.removeMessages(messageRecordCode);
				if ("record".equals(msg.obj)) {
					// Guard so a repeated "record" does not restart the rotation.
					if (recordCircle.getVisibility() != View.VISIBLE) {
						startRecordAnimation();
					}
				} else {
					stopRecordAnimation();
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * The circle's visibility is the recording state that the handlers and showRecordDialog check;
	 * the linear interpolator keeps the spin at constant speed.
	 */
	private void startRecordAnimation() {
		recordCircle.setVisibility(View.VISIBLE);
		Animation rotate = AnimationUtils.loadAnimation(context, R.anim.rotate);
		LinearInterpolator lin = new LinearInterpolator();
		rotate.setInterpolator(lin);
		recordCircle.startAnimation(rotate);
		recording = true;
	}

	/**
	 * INVISIBLE rather than GONE keeps the circle's layout space.
	 */
	private void stopRecordAnimation() {
		recordCircle.clearAnimation();
		recordCircle.setVisibility(View.INVISIBLE);
		recording = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be set before initViews, because every findViewById there depends on
		// it; a missing key gives color 0.
		int loginColor = getSharedPreferences("commonsetting", MODE_PRIVATE)
				.getInt("loginColor", 0);
		setThemeLayout(loginColor);
		initViews();
		// Needed by startRecordAnimation to load the rotate animation.
		context = this;
		instance = this;
		// Set before the lookup below, which throws when no valid address is locked.
		powerStorageModule = PowerStorageModule
				.getInstance(getApplicationContext());
		powerStorageModule.setHandler(uiHandler);
		// Only IllegalArgumentException is caught here; when it is thrown, the name and address
		// views keep their layout text.
		try {
			DefaultSyncManager dm = DefaultSyncManager.getDefault();
			BluetoothAdapter bluetoothAdapter = BluetoothAdapter
					.getDefaultAdapter();
			BluetoothDevice remoteDevice = bluetoothAdapter
					.getRemoteDevice(dm.getLockedAddress());
			if (remoteDevice != null) {
				glassNameText.setText(remoteDevice.getName());
				glassMacText.setText(remoteDevice.getAddress());
			}
			Log.d(logTag, "manager.getLockedAddress() = "
					+ dm.getLockedAddress());

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		settingModule = SettingModule
				.getInstance(getApplicationContext());
		// The same logTag key is used to unregister in onDestroy.
		settingModule.registerHandler(logTag, bindHandler);
		Log.d(logTag, "bind = "
				+ getIntent().getBooleanExtra("bind", false));
		settingModule.syncTime();
		UpdateModule.getInstance(this).sendRequest(1);
		chronometer = (Chronometer) findViewById(R.id.chronometer);
		// "%s" shows only the elapsed time; the base is set to now so the display reads zero until
		// connectHandler restarts it.
		chronometer.setFormat("%s");
		chronometer.setBase(SystemClock.elapsedRealtime());
		updateWorkModeView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The cached values show at once; the three requests below bring fresh replies through
		// uiHandler and bindHandler that overwrite them.
		loadStatus();
		powerStorageModule.requestPowerInfo();
		powerStorageModule.requestStorageInfo();
		settingModule.requestGlassState();
		// Re-read on each resume, so a change to KEY_WORK_MODE made while this screen was paused
		// shows on return.
		updateWorkModeView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A null token removes every pending callback and message on uiHandler.
		uiHandler.removeCallbacksAndMessages(null);
		// Stores whatever the three text views show now, which loadStatus later restores.
		saveStatus();
		powerStorageModule.clearHandler();
		settingModule.unregisterHandler(logTag);
		instance = null;
	}

	public void initViews() {
		drawerLayout = (DrawerLayout) findViewById(R.id.bind_drawer);
		// The right drawer stays locked closed; the home button opens bindMenu instead.
		drawerLayout.setDrawerLockMode(
				DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
		drawerLayout.setDrawerListener(this);
		DrawerUtils.setDrawerEdgeSize(this, drawerLayout, 0.1f);
		recorderButton = (ImageView) findViewById(R.id.recorder);
		ImageView homeButton = (ImageView) findViewById(R.id.home);
		ImageView settingButton = (ImageView) findViewById(R.id.setting);
		LinearLayout glassInfoLayout = (LinearLayout) findViewById(R.id.glass_info);
		allSpaceText = (TextView) findViewById(R.id.all_space);
		useSpaceText = (TextView) findViewById(R.id.use_space);
		batteryBar = (ProgressBar) findViewById(R.id.bettety_proBar);
		batteryPercentText = (TextView) findViewById(R.id.bettery_percent);
		glassNameText = (TextView) findViewById(R.id.glass_name);
		glassMacText = (TextView) findViewById(R.id.glass_mac);
		bindMenu = findViewById(R.id.bind_menu);
		recorderButton.setOnClickListener(this);
		glassInfoLayout.setOnClickListener(this);
		homeButton.setOnClickListener(this);
		settingButton.setOnClickListener(this);
		recordCircle = (ImageView) findViewById(R.id.record_circle);
		tachagraphView = (ImageView) findViewById(R.id.tachagraph);

		WifiManager wifiManager = (WifiManager) getApplicationContext()
				.getSystemService(WIFI_SERVICE);
		wifiManager.getConnectionInfo();
	}

	/**
	 * UI设置
	 * 
	 * @param color
	 */
	private void setThemeLayout(int color) {
		// Values 0 to 3 pick a themed layout; any other value, for example 7, falls back to
		// slidemenu_bind.
		switch (color) {
		case 0:
			setContentView(R.layout.slidemenu_bind);
			break;
		case 1:
			setContentView(R.layout.slidemenu_bind_b);
			break;
		case 2:
			setContentView(R.layout.slidemenu_bind_y);
			break;
		case 3:
			setContentView(R.layout.slidemenu_bind_p);
			break;

		default:
			setContentView(R.layout.slidemenu_bind);
			break;
		}
	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
		View mContent = drawerLayout.getChildAt(0);
		float scale = 1.0f - slideOffset;
		if (drawerView.getTag().equals("LEFT")) {
			float rightScale = 1.0f - 0.3f * scale;
			ViewHelper.setScaleX(drawerView, rightScale);
			ViewHelper.setScaleY(drawerView, rightScale);
			ViewHelper.setTranslationX(mContent, drawerView.getMeasuredWidth() * (1 - scale));
			ViewHelper.setPivotX(mContent, 0f);
		} else {
			// Right drawer: the content slides left by the drawer width times the offset.
			ViewHelper.setTranslationX(mContent, -drawerView.getMeasuredWidth() * slideOffset);
			ViewHelper.setPivotX(mContent, mContent.getMeasuredWidth());
		}
		ViewHelper.setPivotY(mContent, mContent.getMeasuredHeight() / 2);
		mContent.invalidate();
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		// Any drawer closing locks the right drawer closed again.
		drawerLayout.setDrawerLockMode(
				DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
	}

	@Override
	public void onDrawerOpened(View drawerView) {
	}

	@Override
	public void onDrawerStateChanged(int newState) {
	}

	private void refreshStorage() {
		String totalSpace = powerStorageModule.getTotal();
		allSpaceText.setText(totalSpace);
		usedSpace = powerStorageModule.getUsed();
		useSpaceText.setText(usedSpace);
	}

	/**
	 * getMessage must hold a plain integer string: "85" sets the bar to 85 and the text to "85%",
	 * while other text makes parseInt throw.
	 */
	private void refreshBattery() {
		if (powerStorageModule.getMessage() != null) {
			batteryBar.setProgress((Integer.parseInt(powerStorageModule
					.getMessage())));
			batteryPercentText.setText(powerStorageModule.getMessage() + "%");
		}
	}

	private void saveStatus() {
		SharedPreferences prefs = getSharedPreferences(batteryPrefsName, MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		String used = useSpaceText.getText().toString();
		edit.putString("last_storage_used", used);
		String total = allSpaceText.getText().toString();
		edit.putString("last_storage_total", total);
		String battery = batteryPercentText.getText().toString();
		edit.putString("last_bettery_info", battery);
		// commit writes synchronously, so the values are stored before the screen is gone.
		edit.commit();
	}

	private void loadStatus() {
		SharedPreferences prefs = getSharedPreferences(batteryPrefsName, MODE_PRIVATE);
		String battery = prefs.getString("last_bettery_info", "0%");
		batteryPercentText.setText(battery);
		// Cuts the last character, the '%', before parsing: "85%" gives 85 and the default "0%"
		// gives 0.
		batteryBar.setProgress(Integer.parseInt(battery.substring(0,
				battery.length() - 1)));
		String total = prefs.getString("last_storage_total", "0GB");
		String used = prefs.getString("last_storage_used", "0GB");
		allSpaceText.setText(total);
		useSpaceText.setText(used);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home:
			drawerLayout.openDrawer(bindMenu);
			break;
		case R.id.setting:
			startActivity(new Intent(this, SettingActivity.class));
			break;
		case R.id.glass_info:
			// Tapping the glass info area opens the unbind dialog.
			UnbindController unbindController = new UnbindController(this);
			unbindController.showUnbindDialog();
			break;
		case R.id.recorder:
			showRecordDialog();
			break;
		default:
			break;
		}
	}

	private boolean recording = false;

	/**
	 * Message choice: connected and recording gives hint04, connected and idle gives hint02, and
	 * disconnected gives hint06; a SyncException leaves the message unset.
	 */
	private void showRecordDialog() {

		final SweetDialog dialog = new SweetDialog(this);
		try {
			if (settingModule.isConnected()) {
				if (recordCircle.getVisibility() == View.VISIBLE) {
					dialog.setMessage(getString(R.string.video_record_hint04));
				} else {
					dialog.setMessage(getString(R.string.video_record_hint02));
				}
			} else {
				dialog.setMessage(getString(R.string.video_record_hint06));
			}
		} catch (SyncException e) {
			e.printStackTrace();
		}
		dialog.setPositiveButton(R.string.ok, new SweetDialog.OnButtonClickListener() {
			@Override
			public void onClick(SweetDialog clickedDialog) {
				// Runs on every OK, connected or not; after that, a visible circle is stopped,
				// while an idle one starts the countdown and animation only when connected.
				settingModule.setCaptureMode(2);
				if (recordCircle.getVisibility() == View.VISIBLE) {
					stopRecordAnimation();
				} else {
					try {
						if (settingModule.isConnected()) {
							startRecordCountdown();
							startRecordAnimation();
						}
					} catch (SyncException e) {
						e.printStackTrace();
					}
				}
				dialog.dismiss();
			}
		});
		try {
			// Cancel is added only when connected, so a disconnected dialog offers OK alone.
			if (settingModule.isConnected()) {
				dialog.setNegativeButton(R.string.cancel, null);
			}
		} catch (SyncException e) {
			e.printStackTrace();
		}
		dialog.show();
	}

	@Override
	public void onBackPressed() {
		final SweetDialog dialog = new SweetDialog(this);
		dialog.setMessage(getString(R.string.exit));
		dialog.setPositiveButton(R.string.ok, new SweetDialog.OnButtonClickListener() {
			@Override
			public void onClick(SweetDialog clickedDialog) {
				exitActivity();
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton(R.string.cancel, null);
		dialog.show();
	}

	public void exitActivity() {
		finish();
	}
	
	/**
	 * The spinner dialog stays open while a worker thread sleeps 500 ms four times and posts ticks
	 * 1 to 4 to uiHandler. It then cancels the dialog and, if still connected, posts
	 * messageConnectCode. An interrupted sleep skips the increment, so that step repeats.
	 */
	private void startRecordCountdown(){
		progressDialog = new ProgressDialog(this, AlertDialog.THEME_HOLO_LIGHT);
		progressDialog.setTitle(R.string.video_record_hint01);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMax(4);
		progressDialog.show();
		new Thread(new Runnable() {
			public void run() {
				int progress = 0;
				while (progress < 4) {
					try {
						Thread.sleep(500);
						progress += 1;
						Message message = uiHandler
								.obtainMessage(messageCountdownCode);
						message.arg1 = progress;
						message.sendToTarget();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				progressDialog.cancel();
				try {
					if (settingModule.isConnected()) {
						connectHandler
								.sendEmptyMessage(messageConnectCode);
					}
				} catch (SyncException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * The connection is checked again here; if it dropped after the worker thread posted, the
	 * chronometer is stopped and reset and a toast reports the poor network.
	 */
	public Handler connectHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			synchronized (this) {
				super.handleMessage(msg);
				switch (msg.what) {
				case messageConnectCode:
					try {
						if (settingModule.isConnected()) {
							chronometer.setBase(SystemClock
									.elapsedRealtime());
							chronometer.start();
							connected = true;
						} else {
							chronometer.stop();
							chronometer.setBase(SystemClock
									.elapsedRealtime());
							connected = false;
							Toast.makeText(BindSildeMenuActivity.this,
									R.string.hotspot_network_poor,
									Toast.LENGTH_SHORT).show();
						}
					} catch (SyncException e1) {
						e1.printStackTrace();
					}
					break;
				default:
					break;
				}
			}
		}
	};
	
	/**
	 * Mode 1 shows the tachagraph view in place of the record button; any other value, the default
	 * 0 included, shows the record button.
	 */
	private void updateWorkModeView() {
		int mode = PrefsHelper.getInt("KEY_WORK_MODE", 0);
		if (mode == 1) {
			recorderButton.setVisibility(View.INVISIBLE);
			tachagraphView.setVisibility(View.VISIBLE);
		} else {
			recorderButton.setVisibility(View.VISIBLE);
			tachagraphView.setVisibility(View.INVISIBLE);
		}
	}
}
