/*
 * Relays a software update between the glasses, reached over the sync link, and an update server
 * reached through MobAgentPolicy. Incoming messages are routed by their "type": 1 carries the
 * glasses' identity for a version check, 3 an update state shown as a notification and reported to
 * the server, and 4 a download percentage. A successful check notifies the status handler and
 * opens a dialog whose confirm button leads to the Wi-Fi screen, and sendUpdateRequest then sends
 * type 2 with the Wi-Fi details and the version found. The state reports depend on checkedInfo
 * from an earlier check in this process and on the time recorded when state 2 arrives.
 */
package com.alvivel.camera.glasslink;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.solvodor.glasssync.services.SyncData;
import cn.solvodor.glasssync.services.SyncException;
import cn.solvodor.glasssync.services.SyncModule;

import com.fensario.iport.ICheckVersionCallback;
import com.fensario.iport.MobAgentPolicy;
import com.fensario.iport.ResultCallback;
import com.fensario.iport.config.DownParamInfo;
import com.fensario.iport.config.MobileParamInfo;
import com.fensario.iport.config.UpgradeParamInfo;
import com.fensario.iport.config.VersionInfo;
import com.alvivel.camera.R;
import com.alvivel.camera.ui.AboutActivity;
import com.alvivel.camera.ui.WifiScanActivity;
import com.alvivel.camera.util.DeviceInfo;

/**
 * 
 * @ClassName: UpdateModule
 * @Description: 更新模块请求操作类
 */
public class UpdateModule extends SyncModule {

	/**
	 * Single shared instance, created on the first getInstance call and never replaced afterwards.
	 */
	private static UpdateModule instance = null;
	private final String tag = "UpdateModule";

	/**
	 * Static, so it is shared by the one instance; every getInstance call overwrites it, and all
	 * toasts, dialogs and notifications use whichever context was passed last.
	 */
	private static Context context = null;

	/**
	 * Receives AboutActivity.HANDLER_CHECK_SUCCESS or HANDLER_CHECK_FAIL from the check callbacks;
	 * null when no screen is listening, and every send checks for that.
	 */
	private Handler statusHandler;

	/** The glasses' identity from the last check, and when their download started; for the reports. */
	private MobileParamInfo checkedInfo;
	/**
	 * Text of System.currentTimeMillis() taken when state 2 arrives; it stays null until the first
	 * state 2 in this process.
	 */
	private String downStart;

	/**
	 * Indexed directly by the state of a type 3 message, so a state must lie in 0 to 9; for
	 * example state 6 selects update_success and state 8 selects update_power_shortage.
	 */
	private static final int[] statusMessageIds = new int[] {
			R.string.update_try_connect_wifi,
			R.string.update_connect_wifi_timeout,
			R.string.update_start_download, R.string.update_donwload_error,
			R.string.update_invalid_package, R.string.update_start,
			R.string.update_success, R.string.update_fail,
			R.string.update_power_shortage, R.string.update_storage_shortage };

	private UpdateModule(Context context) {
		super("update_module", context);
		this.context = context;
	}

	/**
	 * Builds the module only once, but still replaces the shared context on every call, so the
	 * latest caller's context is the one used from then on.
	 */
	public static UpdateModule getInstance(Context context) {
		if (instance == null) {  
			instance = new UpdateModule(context);
		}

		UpdateModule.context = context;
		return instance;
	}

	@Override
	protected void onCreate() {

	}

	/**
	 * AboutActivity sets this in onCreate and clears it in onDestroy, so check results are only
	 * delivered while that screen exists.
	 */
	public void setStatusHandler(Handler statusHandler) {
		this.statusHandler = statusHandler;
	}

	public void clearStatusHandler() {
		this.statusHandler = null;
	}

	@Override
	protected void onRetrive(SyncData data) {
		super.onRetrive(data);

		// Types 1, 3 and 4 are handled; type 2 is only sent, by sendUpdateRequest, and any other
		// type is logged and ignored.
		int type = data.getInt("type");
		Log.i(tag, "onRetrive :: request type = " + type);
		switch (type) {
		case 1: {
			checkDeviceVersion(data);
			break;
		}

		case 3: {
			int state = data.getInt("state");
			// The notification is shown first and the server report follows; reportState may skip
			// the report, but the notification always appears.
			showResultNotification(state);
			reportState(state);
			break;
		}

		case 4: {
			int progress = data.getInt("progress");
			showDownloadProgressNotification(progress);
			break;
		}

		default:
			break;
		}
	}
	 
    /**
     * 
     * @Title: sendRequest
     * @Description: 发送更新请求
     * @param type
	 *            更新类型
     * @return void 返回类型
     * @throws：
     */
	public void sendRequest(int type) {
		// The message carries only the type; a SyncException is logged and nothing reaches the
		// caller, so a failed send looks the same as no reply.
		SyncData data = new SyncData();
		data.putInt("type", type);

		try {
			send(data);
		} catch (SyncException e) {
			Log.e(tag, "---send sync failed:" + e);
		}
	}

	/**
	 * 
	 * @Title: sendUpdateRequest  
	 * @Description: 发送升级请求
	 * @param SSID 
	 *            wifi SSID
	 * @param pwd  
	 *            密码
	 * @param securityType  
	 *            wifi加密方式
	 * @return void  
	 * @throws：
	 */
	public void sendUpdateRequest(String SSID, String pwd, int securityType) {

		try {

			// 如果手机蓝牙未连接，提醒用户需要连接蓝牙
			if (!isConnected()) {

				Toast.makeText(context, R.string.update_bluetooth_error,
						Toast.LENGTH_SHORT).show();

			} else {
				// Holds the result of the last server check; url, delta id, md5, size and version
				// name are copied from it into the request.
				VersionInfo info = MobAgentPolicy.getVersionInfo();

				SyncData data = new SyncData();
				// Type 2 combines the Wi-Fi credentials from the caller with the package details,
				// so the glasses get everything for the download in a single message.
				data.putInt("type", 2);
				data.putString("ssid", SSID);
				data.putString("pw", pwd);
				data.putInt("security", securityType);
				data.putString("url", info.deltaUrl);
				data.putString("deltaid", info.deltaID);
				data.putString("md5", info.md5sum);
				data.putInt("size", info.fileSize);
				data.putString("vname", info.versionName);

				Log.i(tag, "url:" + info.deltaUrl + "deltaid:" + info.deltaID
						+ "md5:" + info.md5sum + "size:" + info.fileSize
						+ "vname:" + info.versionName);

				send(data);
			}

		} 
		catch (SyncException e) {
			Log.e(tag, "---send sync failed:" + e);
		}

	}

	/**
	 * 
	 * @Title: checkDeviceVersion  
	 * @Description: 收到从眼请求，获取手机数据，向服务器检测版本是否有更新 
	 * @param data 
	 *            设备参数
	 * @return void  
	 * @throws：
	 */
	private void checkDeviceVersion(SyncData data) {
		// Configures the server client with the application context before any checkVersion call
		// in this method.
		MobAgentPolicy.initConfig(context.getApplicationContext());
		Log.i(tag, "checkDeviceVersion");
		String token = "YOUR_FOTA_TOKEN";
		MobileParamInfo info = new MobileParamInfo();
		info.mid = data.getString("serial");
		info.version = data.getString("version");
		info.oem = data.getString("oem");
		info.models = data.getString("models");
		// An empty token from the glasses is replaced by the fixed token above; any non-empty
		// value is used as received.
		info.token = data.getString("token").equals("") ? token : data
				.getString("token");
		info.platform = data.getString("platform");
		info.deviceType = data.getString("deviceType");

		Log.e(tag, "mid:" + info.mid + " version" + info.version + " oem:"
				+ info.oem + " models" + info.models
				+ " platform:" + info.platform + " deviceType:"
				+ info.deviceType);

		// If any of the seven fields is null or empty, no check is started and no callback runs,
		// so the status handler gets nothing and AboutActivity falls back to its 5 s timeout.
		if (hasRequiredParams(info)) {
			// Stored before the result arrives, so later state reports use this identity even when
			// the check itself fails.
			checkedInfo = info;
			MobAgentPolicy.checkVersion(context, info,
					new ICheckVersionCallback() {

						@Override
						public void onCheckSuccess(int status) {
							Log.i(tag, "==================status" + status);
							if (statusHandler != null) {
								statusHandler
										.sendEmptyMessage(AboutActivity.HANDLER_CHECK_SUCCESS);
							}
							// Message 2 makes dialogHandler open the update dialog on the thread
							// that handler is bound to, not on the callback's thread.
							dialogHandler.sendEmptyMessage(2);
						}

						@Override
						public void onCheckFail(int errorCode, String errorMsg) {

							Log.e(tag, "status=" + errorCode + "errormsg"
									+ errorMsg);
							if (statusHandler != null) {
								Message msg = new Message();
								msg.what = AboutActivity.HANDLER_CHECK_FAIL;
								// The server error code travels in arg1; AboutActivity compares it
								// with 1004 to choose its toast.
								msg.arg1 = errorCode;
								statusHandler.sendMessage(msg);
							}
						}

						@Override
						public void onInvalidData() {
							Log.e(tag, "Remote respond invalid message");
							if (statusHandler != null) {
								// An empty message leaves arg1 at 0, so the screen treats an
								// invalid reply like any other failed check.
								statusHandler
										.sendEmptyMessage(AboutActivity.HANDLER_CHECK_FAIL);
							}
						}
					});
		}

	}

	/**
	 * Reports a type 3 state to the update server: 2 starts the download, 3, 4 and 9 end it
	 * failed, 5 ends it well; 6 is a good upgrade, 7 and 8 a failed one.
	 */
	private void reportState(int state) {
		// The same millisecond timestamp serves as the start time for state 2 and as the end time
		// for download reports.
		String now = String.valueOf(System.currentTimeMillis());
		// State 2 only records the start time and sends nothing; it is recorded even before any
		// check.
		if (state == 2) {
			downStart = now;
		} else if (checkedInfo == null) {
			Log.e(tag, "no version check in this run, state " + state + " not reported");
		} else if (state == 3 || state == 4 || state == 5 || state == 9) {
			// These four states are tested before the state >= 6 branch, so state 9 produces a
			// failed download report and never an upgrade report.
			DownParamInfo down = new DownParamInfo();
			down.mid = checkedInfo.mid;
			down.token = checkedInfo.token;
			down.deltaID = MobAgentPolicy.getVersionInfo().deltaID;
			// Example: state 2 at time 1000 and then state 5 at 9000 give downStart "1000",
			// downEnd "9000" and status "success".
			down.downStart = downStart;
			down.downEnd = now;
			down.downloadStatus = state == 5 ? "success" : "fail";
			MobAgentPolicy.reportDownload(down, reportCallback);
		} else if (state >= 6) {
			UpgradeParamInfo upgrade = new UpgradeParamInfo();
			upgrade.mid = checkedInfo.mid;
			upgrade.token = checkedInfo.token;
			upgrade.deltaID = MobAgentPolicy.getVersionInfo().deltaID;
			upgrade.updateStatus = state == 6 ? "success" : "fail";
			MobAgentPolicy.reportUpgrade(upgrade, reportCallback);
		}
	}

	/**
	 * Shared by both report kinds; it only logs, so a failed report changes no state and is never
	 * retried.
	 */
	private final ResultCallback reportCallback = new ResultCallback() {

		@Override
		public void onSuccess(int status, String msg) {
			Log.i(tag, "report status=" + status);
		}

		@Override
		public void onFail(int status, String msg) {
			Log.e(tag, "report status=" + status + " msg=" + msg);
		}

		@Override
		public void onInvalidData() {
			Log.e(tag, "report: invalid reply");
		}
	};

	/**
	 * TextUtils.isEmpty treats null and "" alike, so a missing key and an empty value both block
	 * the check.
	 */
	private boolean hasRequiredParams(MobileParamInfo info) {
		return !TextUtils.isEmpty(info.mid)
				&& !TextUtils.isEmpty(info.version)
				&& !TextUtils.isEmpty(info.oem)
				&& !TextUtils.isEmpty(info.models)
				&& !TextUtils.isEmpty(info.token)
				&& !TextUtils.isEmpty(info.platform)
				&& !TextUtils.isEmpty(info.deviceType);
	}

	/**
	 * Created with no Looper argument, so it runs on the thread that built this module; only what
	 * 2 has an effect.
	 */
	private Handler dialogHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				showUpdateDialog();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 
	 * @Title: showUpdateDialog  
	 * @Description: 发现更新弹框
	 * @param  
	 * @return void  
	 * @throws：
	 */
	private void showUpdateDialog() {
		// Built from the shared context, so the dialog appears over whichever caller passed it
		// last to getInstance.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.software_updates);
		builder.setMessage(R.string.updates_note);
		builder.setNegativeButton(R.string.update_later,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		builder.setPositiveButton(R.string.update_now,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();

						// With Wi-Fi off the user gets a toast and the dialog is already gone; the
						// user has to run a new check to see it again.
						if (DeviceInfo.getInstance(context).isWifiEnabled()) {
							Intent intent = new Intent(context, WifiScanActivity.class);
							// Tells WifiScanActivity that it was opened for an update rather than
							// for a plain network choice.
							intent.putExtra("startFrom", "update");
							context.startActivity(intent);
						} else {
							Toast.makeText(context, R.string.wifi_off,
									Toast.LENGTH_SHORT).show();
						}

					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * 
	 * @Title: showResultNotification  
	 * @Description: 更新状态通知
	 * @param state 
	 *            更新状态
	 * @return void  
	 * @throws：
	 */
	private void showResultNotification(int state) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(context);
		Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.icon_notification);
		builder.setLargeIcon(icon);
		builder.setSmallIcon(R.drawable.icon_notification);
		builder.setContentTitle(context.getText(R.string.glass_update));
		// For example state 4 shows update_invalid_package.
		builder.setContentText(context.getText(statusMessageIds[state]));
		// Uses id 4, the same id as the progress notification, so the result replaces the progress
		// line. getNotification is used below Jelly Bean because build() arrived in API 16.
		nm.notify(4,
				Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ? builder.getNotification() : builder
						.build());
	}

	/**
	 * 
	 * @Description: 更新进度条通知
	 * @param progress 
	 *            进度
	 * @return void  
	 * @throws：
	 */
	private void showDownloadProgressNotification(int progress) {
		Log.i(tag, "showDownloadProgressNotifi progress=" + progress);
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(context);
		Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.icon_notification);
		builder.setLargeIcon(icon);
		builder.setSmallIcon(R.drawable.icon_notification);
		builder.setContentTitle(context.getText(R.string.glass_update));
		// For example progress 42 shows the update_download_progress text followed by "42%".
		builder.setContentText(context.getResources().getString(
				R.string.update_download_progress)
				+ progress + "%");
		// Posting again under id 4 updates the single notification in place instead of adding one
		// per step.
		nm.notify(4,
				Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ? builder.getNotification() : builder
						.build());
	}

}
