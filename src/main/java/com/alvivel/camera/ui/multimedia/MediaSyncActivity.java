/*
 * Base activity for the media sync screens. It sets up the global image loader, a progress dialog,
 * and the steps that put the glasses on the phone's Wi-Fi network. isGlassReady and connectGlass
 * check the phone's network state through DeviceInfo. When it is not ready, a dialog sends the
 * user to hotspot or settings; when it is, the network details are sent to the glasses through
 * SettingModule and a waiting message is shown. uiHandler receives the messages DeviceInfo sends
 * after setHandler. EmptyViewAdapter supplies a one-row placeholder for empty picture or video
 * lists.
 */
package com.alvivel.camera.ui.multimedia;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.solvodor.glasssync.DefaultSyncManager;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.alvivel.camera.R;
import com.alvivel.camera.glasslink.SettingModule;
import com.alvivel.camera.ui.BaseFragmentActivity;
import com.alvivel.camera.util.DeviceInfo;
import com.alvivel.camera.util.sweetdialog.SweetDialog;

import java.io.File;

public class MediaSyncActivity extends BaseFragmentActivity implements DialogInterface.OnKeyListener{

	private DeviceInfo wifiHelper;
	private SettingModule glassConnector;
	private ProgressDialog progressDialog;
	private Context dialogContext;
	/**
	 * Created while the activity is being built on the main thread, so messages are handled there.
	 * super.dispatchMessage runs first, so any posted callback or handleMessage still runs before
	 * the switch.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 1:
				// Messages arrive once wifiHelper has this handler through setHandler in
				// showWifiApDialog; what 1 also shows the waiting dialog, and both 1 and 2 release
				// the helper.
				showProgress(getString(R.string.waiting_for_glass_connect));
				wifiHelper.release();
				break;
			case 2:
				wifiHelper.release();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wifiHelper = DeviceInfo.getInstance(getApplicationContext());
		glassConnector = SettingModule.getInstance(getApplicationContext());
		initProgressDialog();
		initImageCache();
		// Kept so the nested dialog listeners, where this is the listener, can still build views
		// and dialogs on the activity.
		dialogContext = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing avoids a leaked dialog window, and removing all messages stops
		// dispatchMessage from running after destroy.
		progressDialog.dismiss();
		uiHandler.removeCallbacksAndMessages(null);
		wifiHelper.release();
	}

	private void initImageCache() {
		String externalDir = Environment
				.getExternalStorageDirectory().getAbsolutePath();

		// The disk cache lives in a hidden folder under the external storage root.
		File diskCacheDir = StorageUtils.getOwnCacheDirectory(
				this, externalDir + "/.glass_image_cache");
		// 52428800 bytes is 50 × 1024 × 1024, a 50 MB disk limit; LIFO makes the most recently
		// requested images load first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.threadPriority(3).threadPoolSize(3).denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(52428800)
				.diskCache(new UnlimitedDiskCache(diskCacheDir)).tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
				.diskCacheExtraOptions(480, 320, null).build();
		ImageLoader.getInstance().init(config);
	}

	private void initProgressDialog() {
		progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
		progressDialog.setTitle(R.string.progress_dialog_title);
		// Not cancelable, so back does nothing by default; the key listener below cancels the
		// dialog on back by hand.
		progressDialog.setCancelable(false);
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
								 KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK){
					dialog.cancel();
				}
				// Returning false leaves the key event unconsumed, so further handling still sees
				// it.
				return false;
			}
		});

	}

	private void sendApInfoToGlass() {
		String hotname = DeviceInfo.hotspotName(this);

		String ssid = wifiHelper.getSsid(this);
		String password = wifiHelper.getPassword(this);
		int security = wifiHelper.getSecurity(this);
		// On API 25 and above only the hotspot name is sent, with an empty password and security
		// 0; below it, the phone's current SSID, password and security type are sent.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) SettingModule.getInstance(getApplicationContext())
				.sendWifiConfig(hotname, "", 0);
		else SettingModule.getInstance(getApplicationContext())
				.sendWifiConfig(ssid, password, security);
		// The same waiting message is shown for both API branches.
		showProgress(getString(R.string.waiting_for_glass_connect));
		Log.i("MediaSyncActivity","sendApInfoToGlass ssid = "+ssid+" security = "+security);
	}

	private void showWifiApDialog() {
		final String hotspotName = DeviceInfo.hotspotName(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle(R.string.wifi_ap_dialog_title);
		builder.setMessage(R.string.wifi_ap_dialog_info);
		builder.setPositiveButton(R.string.wifi_dialog_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// On API 26 and above the user is shown the hotspot name and OK opens
						// system Settings. Below that, a network with no cipher registers
						// uiHandler with wifiHelper; otherwise the dialog only closes.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
							View layout = LayoutInflater.from(dialogContext)
									.inflate(R.layout.oreo_text, null);
							TextView wifiSsid = (TextView)layout.findViewById(R.id.wifissid);
							TextView hotspotTv = (TextView)layout.findViewById(R.id.hotspot_name);
							wifiSsid.setText(hotspotName);
							hotspotTv.setText(hotspotName);

							AlertDialog.Builder builder = new AlertDialog.Builder
									(dialogContext);
							builder.setView(layout);
							builder.setTitle(dialogContext.getString(R.string.app_name));
							builder.setNegativeButton(R.string.cancel_wifi, null);
							builder.setPositiveButton(R.string.ok, new
									DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									Intent intent = new Intent(Settings.ACTION_SETTINGS);
									startActivity(intent);
								}
							});
							AlertDialog alertDialog = builder.show();
							alertDialog.setCanceledOnTouchOutside(false);
						} else {
							if (wifiHelper.isCipher(DeviceInfo.WifiCipher.WIFICIPHER_NOPASS)) {
								dialog.cancel();
								wifiHelper.setHandler(uiHandler);
							} else {
								dialog.dismiss();
							}
						}
					}
				});
		// Cancel only closes the dialog and starts nothing.
		builder.setNegativeButton(R.string.wifi_dialog_cancle,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int i) {
						dialog.cancel();
					}
				});
		builder.setCancelable(false);
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
								 KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK){
					dialog.cancel();
				}
				return false;
			}
		});
		final AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode,
						 KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			dialog.cancel();
		}
		return false;
	}

	/**
	 * Returns false when there is no default sync manager or it reports no connection, and logs
	 * which case it was.
	 */
	protected boolean isBluetoothConnected() {
		final DefaultSyncManager mManager = DefaultSyncManager.getDefault();
		if (mManager == null || !DefaultSyncManager.isConnect()) {
			Log.w("MediaSyncActivity",
					"Bluetooth unconnect : mManager " + mManager);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * The activity is the key listener, so back cancels this dialog through onKey.
	 */
	protected void showSweetDialog(String message){
		SweetDialog dialog = new SweetDialog(this);
		dialog.setOnKeyListener(this);
		dialog.setContentText(message);
		dialog.setConfirmButton(R.string.wifi_dialog_ok, new SweetDialog.OnButtonClickListener() {
				@Override
				public void onClick(SweetDialog dialog) {
					dialog.cancel();
				}
			}).show();
	}

	/**
	 * hide() keeps the dialog object for reuse, unlike dismiss(); hiding first makes the new
	 * message appear on a fresh show().
	 */
	protected void showProgress(String message) {
		if(progressDialog.isShowing()){
			progressDialog.hide();
		}
		progressDialog.setMessage(message);
		progressDialog.show();
	}

	protected void hideProgress() {
		if(progressDialog.isShowing()){
			progressDialog.hide();
		}
	}

	/**
	 * Ready networks send details straight to the glasses; any other state shows the hotspot guide
	 * dialog.
	 */
	protected void connectGlass() {
		final int networkState = wifiHelper.getWifiState();
		if (networkState == DeviceInfo.STATE_READY) {
			sendApInfoToGlass();
		} else {
			showWifiApDialog();
		}
	}

	/**
	 * Returns true only when the network is ready and the glasses already have an IP. Otherwise it
	 * starts the missing step, the dialog or sending the details, and returns false, so callers
	 * just stop and try again later.
	 */
	protected boolean isGlassReady() {
		final int networkState = wifiHelper.getWifiState();
		if (networkState != DeviceInfo.STATE_READY) {
			showWifiApDialog();
		}else {
			if (!glassConnector.hasIp()) {
				sendApInfoToGlass();
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * Always reports one row, used as the placeholder when a picture or video list has nothing to
	 * show.
	 */
	protected class EmptyViewAdapter extends BaseAdapter {
		private boolean showPicture;
		private Context context;

		public EmptyViewAdapter(Context contex, boolean showPicture) {
			this.showPicture = showPicture;
			this.context = contex;
		}

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView,
							ViewGroup parent) {
			// Text is set only on first inflation; with a single row, a recycled view already
			// carries the right text.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.media_default_view, null);

				TextView tv_emptyTx = (TextView) convertView
						.findViewById(R.id.tv_picture_null);
				if (showPicture) {
					tv_emptyTx
							.setText(R.string.picture_nofind);
				} else {
					tv_emptyTx.setText(R.string.video_nofind);
				}

				// The row takes the parent's current height, so the placeholder fills the list
				// area.
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, parent
						.getHeight()));
			}
			return convertView;
		}
	}
}
