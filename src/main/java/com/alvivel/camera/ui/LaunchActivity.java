/*
 * Splash screen that shows a logo video and then sends the user on, to the login screen or to one
 * of two menu screens. On launch it asks for the whole permission list if storage or camera access
 * is missing, then starts the video and a timer drawable. Once Bluetooth is on, a login check is
 * scheduled for 7.6 s later; this happens right away if Bluetooth is already on, otherwise when a
 * state-change broadcast reports ON. The check reads two flags from the "login" preferences, and
 * the jump and the check stay cancellable until the exit click or onDestroy.
 */
package com.alvivel.camera.ui;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Animatable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import cn.solvodor.glasssync.DefaultSyncManager;

import com.alvivel.camera.R;
import com.alvivel.camera.ui.login.LoginAct;
import com.alvivel.camera.ui.login.config.LoginDialogHelper;
import com.alvivel.camera.util.DeviceInfo;

public class LaunchActivity extends BaseFragmentActivity {
	private final String tag = "LaunchActivity";
	// animators
	private VideoView logoVideoView;
	private ImageView staticLogoView;
	private ImageView logoTimeView;
	// login
	private BluetoothAdapter bluetoothAdapter;
	private SharedPreferences loginPrefs;
	private LoginDialogHelper loginHelper;
	private View launchView;
	/**
	 * Requested all at once whenever either storage or camera is missing, so the prompt covers
	 * every entry even if only one of those two checks failed.
	 */
	private static String[] requiredPermissions = {
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_WIFI_STATE,
			Manifest.permission.ACCESS_NETWORK_STATE,
			Manifest.permission.CHANGE_WIFI_STATE,
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.INTERNET,
			Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS,
			Manifest.permission.CHANGE_CONFIGURATION,
			Manifest.permission.CAMERA,

	};
	private Handler loginHandler;
	private Runnable loginRunnable;
	private Handler jumpHandler;
	private Runnable jumpRunnable;
	private TextView titleView;
	/**
	 * Registered in onCreate and unregistered in onDestroy. Each STATE_ON broadcast restarts the
	 * 7.6 s countdown, because scheduleLogin drops the pending check first.
	 */
	private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
				// ERROR is the fallback when the extra is absent, and it never equals STATE_ON, so
				// such intents are ignored.
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
				if (state == BluetoothAdapter.STATE_ON) {

					scheduleLogin();
				}
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		int writePermission = ActivityCompat.checkSelfPermission(LaunchActivity.this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		int cameraPermission = ActivityCompat.checkSelfPermission(LaunchActivity.this,
				Manifest.permission.CAMERA);
		// Only these two permissions are tested; the request uses code 1 and its result is not
		// handled here, so startup continues at once either way.
		if (writePermission != PackageManager.PERMISSION_GRANTED
				|| cameraPermission != PackageManager.PERMISSION_GRANTED) {

			// We don't have permission so prompt the user
			ActivityCompat.requestPermissions(
					LaunchActivity.this,
					requiredPermissions,
					1
			);
		}

		loginPrefs = getSharedPreferences("login", MODE_PRIVATE);
		// An empty string when no language was saved; it is passed to LoginDialogHelper as is.
		String lang = loginPrefs.getString("keySwitchEngChi", "");
		loginHelper = new LoginDialogHelper(this);
		loginHelper.setLanguage(lang);
		launchView = View.inflate(this, R.layout.activity_launch, null);
		setContentView(launchView);

		// Assigned through the class, so the value is visible process-wide to any code that reads
		// DeviceInfo.deviceCode.
		DeviceInfo.deviceCode = DeviceInfo.hotspotName(this);


		// bottom logo
		staticLogoView = (ImageView) findViewById(R.id.staticLogoShow);
		// title
		titleView = (TextView) findViewById(R.id.cam_title);

		// local raw video resource
		String uri = "android.resource://" + getPackageName() + "/" + R.raw.logoshow;
		logoVideoView = (VideoView) findViewById(R.id.logoShowVV);
		logoVideoView.setVideoURI(Uri.parse(uri));
		// The info listener can only be attached to the MediaPlayer, which is handed over once
		// preparation ends. The black mask then stays over the video until the first frame is
		// actually rendered.
		logoVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
					@Override
					public boolean onInfo(MediaPlayer mp, int what, int extra) {
						if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
							findViewById(R.id.maskLoadingBlack).setVisibility(View.GONE);
						}
						return false;
					}
				});
			}
		});
		// When the video ends, the static logo fades in over 500 ms. The video and title are
		// hidden only after the fade ends, so the screen is never blank between the two.
		logoVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// use static logo image
				Animation anim = AnimationUtils.loadAnimation(LaunchActivity.this,
						R.anim.fade_in_1);

				anim.setDuration(500);
				staticLogoView.setVisibility(View.VISIBLE);
				staticLogoView.startAnimation(anim);

				anim.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation arg0) {

					}

					@Override
					public void onAnimationRepeat(Animation arg0) {

					}

					@Override
					public void onAnimationEnd(Animation arg0) {
						// hide video view
						logoVideoView.setVisibility(View.GONE);
						// hide title
						titleView.setVisibility(View.GONE);

					}
				});
			}
		});
		// start to play video
		logoVideoView.start();
		// The drawable in this view must implement Animatable, or this cast throws; stopMedia
		// makes the same cast.
		logoTimeView = (ImageView) findViewById(R.id.logoShowTimeTv);
		((Animatable) logoTimeView.getDrawable()).start();


		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(bluetoothStateReceiver, filter);

		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// An adapter already on sends no STATE_ON broadcast, so the check must be scheduled
		// directly here.
		if (bluetoothAdapter.isEnabled())
			scheduleLogin();
	}

	/**
	 * The check runs 7600 ms (7.6 s) after this call. Each call first removes the check still
	 * pending, then replaces loginHandler and loginRunnable, so only one check is ever pending.
	 */
	private void scheduleLogin() {

		if (loginHandler != null)
			loginHandler.removeCallbacks(loginRunnable);
		loginHandler = new Handler();
		loginRunnable = new Runnable() {

			@Override
			public void run() {
				checkLoginState();
			}
		};

		loginHandler.postDelayed(loginRunnable, 7600);
	}

	/**
	 * After 300 ms, an empty locked address opens the unbound menu. Otherwise the bound menu opens
	 * only if a remote device object is returned for that address; if it is null, this screen
	 * stays open.
	 */
	private void scheduleHomeJump() {
		jumpHandler = new Handler();
		jumpRunnable = new Runnable() {

			@Override
			public void run() {
				DefaultSyncManager syncManager = DefaultSyncManager.getDefault();
				if (syncManager.getLockedAddress().equals("")) {
					Intent intent = new Intent(LaunchActivity.this, UnbindSlideMenuActivity.class);
					startActivity(intent);
					finish();
				} else {
					BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(
							syncManager.getLockedAddress());
					if (device != null) {
						Intent intent = new Intent(LaunchActivity.this, BindSildeMenuActivity.class);
						startActivity(intent);
						finish();
					}
				}
				// Applied on every path, including when no activity was started.
				overridePendingTransition(R.anim.fade_in_1, R.anim.fade_out_1);
			}
		};
		jumpHandler.postDelayed(jumpRunnable, 300);
	}

	/**
	 * The flags are stored as the strings "true" and "false". A missing key reads as "false", so a
	 * first launch, or one after logout, always goes to LoginAct.
	 */
	private void checkLoginState() {
		String keyChecked = loginPrefs.getString("keyChecked", "false");
		String loginChecked = loginPrefs.getString("loginChecked", "false");
		if (keyChecked.equals("true") && loginChecked.equals("true")) {
			scheduleHomeJump();
		} else {
			startActivity(new Intent(LaunchActivity.this, LoginAct.class));
			finish();
			overridePendingTransition(R.anim.fade_in_1, R.anim.fade_out_1);
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		unregisterReceiver(bluetoothStateReceiver);
		// A check or jump still pending would open the next screen from this closed one.
		if (loginHandler != null)
			loginHandler.removeCallbacks(loginRunnable);
		if (jumpHandler != null)
			jumpHandler.removeCallbacks(jumpRunnable);
		// free resources
		stopMedia();
	}

	/**
	 * Cancels any pending check or jump and runs the check now, skipping the rest of the 7.6 s
	 * wait; a successful check still waits the 300 ms jump delay.
	 */
	public void onClickExit(View v) {

		if (loginHandler != null)
			loginHandler.removeCallbacks(loginRunnable);

		if (jumpHandler != null)
			jumpHandler.removeCallbacks(jumpRunnable);

		checkLoginState();
	}

	/**
	 * Each view is null-checked before use, so this can run even if onCreate never assigned it.
	 */
	public void stopMedia() {
		// Stop playing video
		if (logoVideoView != null) {
			logoVideoView.stopPlayback();
		}

		// stop time ui
		if (logoTimeView != null) {
			((Animatable) logoTimeView.getDrawable()).stop();
		}
	}
}
