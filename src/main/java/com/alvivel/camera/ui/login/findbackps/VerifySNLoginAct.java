/*
 * Runs a second login check: the user scans a QR code that carries an SN code, and that code is
 * sent to LoginValidator.validateLogin with the user name and password handed over in the
 * launching intent. The scan button opens CaptureActivity. onActivityResult pulls the SN out of
 * the scanned text, shows a progress dialog and starts a worker thread. The worker posts the
 * result code to handler on the UI thread. The handler rewrites the "login" preferences and either
 * shows an error hint or, on success, opens the bound or unbound menu depending on the sync
 * manager's locked Bluetooth address.
 */
package com.alvivel.camera.ui.login.findbackps;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.solvodor.glasssync.DefaultSyncManager;

import com.mc.lg.ActivityCollector;
import com.alvivel.camera.R;
import com.alvivel.camera.ui.BindSildeMenuActivity;
import com.alvivel.camera.ui.UnbindSlideMenuActivity;
import com.alvivel.camera.ui.capture.CaptureActivity;
import com.alvivel.camera.ui.login.LoginAct;
import com.alvivel.camera.ui.login.config.LoginDialogHelper;
import com.alvivel.camera.ui.login.config.LoginValidator;

public class VerifySNLoginAct extends Activity {

	private String tag = "VerifySNLoginAct";
	/**
	 * snCode starts as the value saved under keySNCode and is replaced by a parsed scan.
	 * unameForSN and pwordForSN come from the launching intent and are what gets stored after a
	 * successful check.
	 */
	String snCode, unameForSN, pwordForSN;
	private Handler handler;
	private LoginDialogHelper loginDialogHelper;
	private SharedPreferences loginPrefs;
	/**
	 * One editor is shared by every handler pass, so all values put in a pass are handed to
	 * showCommitToast together.
	 */
	private SharedPreferences.Editor prefsEditor;
	private String scanResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify_snlogin);
		System.out.println("=================================>> " + tag);
		ActivityCollector.getInstance().addActivity(this);

		loginDialogHelper = new LoginDialogHelper(this);

		loginPrefs = getSharedPreferences("login", MODE_PRIVATE);
		prefsEditor = loginPrefs.edit();

		Intent srcIntent = getIntent();
		unameForSN = srcIntent.getStringExtra("unameForSNVerify");
		pwordForSN = srcIntent.getStringExtra("pwordForSNVerify");
		snCode = loginPrefs.getString("keySNCode", "");

		Button buttonScanCode = findViewById(R.id.checkID);
		buttonScanCode.setOnClickListener(new View.OnClickListener() {
			//call camera
			public void onClick(View v) {
				Intent localIntent = new Intent().setClass(VerifySNLoginAct.this, CaptureActivity.class);
				// onActivityResult does not check the request code, so any result that comes back
				// here goes through SN parsing.
				startActivityForResult(localIntent, 1);
			}
		});

		// The handler is built on the UI thread in onCreate, so results posted by the worker
		// thread are handled on that thread, where dialogs and activity starts are allowed.
		handler = new Handler(new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				// Every result first blanks the stored user name, password and both checked flags,
				// so a failed check leaves no remembered login behind.
				loginDialogHelper.dismissProgress();
				prefsEditor.putString("keyUsername", "");
				prefsEditor.putString("keyPassword", "");
				prefsEditor.putString("keyChecked", "false");
				prefsEditor.putString("loginChecked", "false");
				loginDialogHelper.showCommitToast(getApplicationContext(), prefsEditor,
						getString(R.string.reg_short_hint003), getString(R.string.reg_short_hint004));
				switch (msg.what) {
				case 1:
					// arg1 marks a successful SN login
					if (msg.arg1 == 65283) {
						// Only a six-character SN marks the login as remembered. Otherwise the
						// stored SN is blanked, yet the success path still goes on to the next
						// screen.
						if (snCode != null && !snCode.isEmpty() && snCode.length() == 6) {

							prefsEditor.putString("loginChecked", "true");
							prefsEditor.putString("keyChecked", "true");
							prefsEditor.putString("keyUsername", unameForSN);
							prefsEditor.putString("keyPassword", pwordForSN);
							prefsEditor.putString("keySNCode", snCode);

						} else
							prefsEditor.putString("keySNCode", "");

						loginDialogHelper.showCommitToast(getApplicationContext(), prefsEditor,
								getString(R.string.reg_short_hint006), getString(R.string.reg_short_hint007));

						goToNextScreen();
					}
					break;
				// Codes -1, -13 and -14 each get their own hint, and any other code except 1 gets
				// the generic reg_login_err01 hint.
				case -1:
					loginDialogHelper.showHint(getString(R.string.reg_login_err03));
					break;
				case -13:
					loginDialogHelper.showHint(getString(R.string.reg_login_err10));
					break;
				case -14:
					loginDialogHelper.showHint(getString(R.string.reg_login_err13));
					break;
				default:
					loginDialogHelper.showHint(getString(R.string.reg_login_err01));
					break;
				}

				return false;
			}
		});

	}

	// get the scan result
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled scan leaves scanResult with its earlier value, which is null on the first
		// try and so leads to the toast below.
		if (resultCode == RESULT_OK) {
			this.scanResult = data.getStringExtra("name");
		}

		// the SN code is the second '#'-separated field, e.g. "...#SN=123456#..."
		if (scanResult != null && scanResult.contains("#")) {
			String[] arrSn = scanResult.split("#");
			if (arrSn != null && arrSn.length > 2) {
				if (arrSn[1].contains("SN=")) {
					String strNum = arrSn[1].trim();
					if (strNum != null && strNum.length() >= 6) {
						// substring(3) drops the first three characters, so the digits come out
						// alone only when the trimmed field begins with "SN=". For example,
						// "xSN=123456" yields "=123456", which fails the length check.
						snCode = strNum.substring(3);
					}
				}
			}
		} else {
			Toast.makeText(this, getString(R.string.reg_qr_scan_hint2), Toast.LENGTH_LONG).show();
			return;
		}

		// If this scan produced no SN, snCode still holds the preferences value or an earlier
		// scan's code, so an already stored six-character code can pass here.
		if (snCode != null && snCode.length() == 6) {
			// check correct or not
			loginDialogHelper.showProgress(getString(R.string.reg_hint), getString(R.string.reg_login_err09));
			startLoginThread(this, unameForSN, pwordForSN, snCode);
			return;
		} else {
			showScanFailDialog();
			return;
		}

	}

	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN is examined, and the event always goes on to super so views still
		// receive the touch.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (LoginValidator.getInstance().isTouchOutsideEditText(v, ev)) {
				LoginValidator.getInstance().hideKeyboard(VerifySNLoginAct.this, v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	// show error dialog
	public void showScanFailDialog() {
		// The dialog's only button closes this activity, which ends the SN step; its body comes
		// from custom_view_4.
		AlertDialog localAlertDialog = new AlertDialog.Builder(this)
				.setPositiveButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						finish();
					}
				}).create();

		LayoutInflater localLayoutInflater = LayoutInflater.from(this);
		View localView = localLayoutInflater.inflate(R.layout.custom_view_4, null);
		TextView text1 = localView.findViewById(R.id.text1);
		text1.setText(getString(R.string.reg_qr_scan_hint1));
		localAlertDialog.setTitle(getString(R.string.reg_hint));
		localAlertDialog.setView(localView);
		Window localWindow = localAlertDialog.getWindow();
		WindowManager.LayoutParams localLayoutParams = localWindow.getAttributes();
		localLayoutParams.alpha = 1.0F;
		localWindow.setAttributes(localLayoutParams);
		localAlertDialog.show();
	}

	// check SN code
	private void startLoginThread(final Context context, final String uname, final String pword, final String code) {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				Message m = new Message();
				// validateLogin runs off the UI thread. Its int result becomes msg.what, and arg1
				// is set only when the result is 1, which is what the handler's success branch
				// requires.
				m.what = LoginValidator.getInstance().validateLogin(context, uname, pword, code);
				if (m.what == 1)
					m.arg1 = 65283;
				m.setTarget(handler);
				m.sendToTarget();
			}
		});
		thread.start();
	}

	/**
	 * Opens LoginAct explicitly before closing, instead of only finishing back to the previous
	 * screen.
	 */
	public void onClickTitleBack(View v) {
		startActivity(new Intent(this, LoginAct.class));
		finish();
	}

	private void goToNextScreen() {

		// The new Handler binds to the UI thread's looper, so the screen change runs there 300 ms
		// after a successful check.
		new Handler().postDelayed(new Runnable() {
			public void run() {

				DefaultSyncManager syncManager = DefaultSyncManager.getDefault();
				String address = syncManager.getLockedAddress();
				Intent intent;
				// An empty locked address opens the unbound menu; otherwise the remote device for
				// that address is fetched and the bound menu opens.
				if (address.equals("")) {
					/* Jump to the default connection page */
					intent = new Intent(VerifySNLoginAct.this, UnbindSlideMenuActivity.class);
					startActivity(intent);
					finish();
				} else {
					BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
					BluetoothDevice bluetoothDevice = bluetoothAdapter.getRemoteDevice(address);

					if (bluetoothDevice != null) {
						/* Direct connection */
						intent = new Intent(VerifySNLoginAct.this, BindSildeMenuActivity.class);
						startActivity(intent);
						finish();
					}
				}

			}
		}, 300);

	}

}
