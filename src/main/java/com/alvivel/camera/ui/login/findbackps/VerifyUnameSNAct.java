/*
 * Verifies a user name for password recovery by scanning a QR code that holds an SN code. The scan
 * button opens CaptureActivity. onActivityResult resets the fields, extracts a six-character SN,
 * shows progress and starts a worker thread. The worker calls
 * LoginValidator.validateFindbackUserName and posts the result code to handler on the UI thread.
 * On success the user name and SN are passed to ResetPasswordNoAnsAct; any other code shows an
 * error hint.
 */
package com.alvivel.camera.ui.login.findbackps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

import com.alvivel.camera.R;
import com.alvivel.camera.ui.capture.CaptureActivity;
import com.alvivel.camera.ui.login.config.LoginDialogHelper;
import com.alvivel.camera.ui.login.config.LoginValidator;

public class VerifyUnameSNAct extends Activity {

	/**
	 * All three fields start empty so that length checks on snCode do not meet null;
	 * onActivityResult resets scanResult and snCode on every return.
	 */
	private String scanResult = "", snCode = "", uname = "";
	private Handler handler;
	private String tag = "VerifyUnameSNAct";
	private LoginDialogHelper dialogHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify_uname_sn);

		System.out.println("=================================>> " + tag);
		// The name from the intent is sent to the validator and later forwarded as the Uname
		// extra.
		uname = getIntent().getStringExtra("Uname");

		dialogHelper = new LoginDialogHelper(this);

		// The handler is created on the UI thread, so dialog dismissal and the activity start
		// below run there even though the result comes from a worker thread.
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				dialogHelper.dismissProgress();
				switch (msg.what) {
				case 1:
					// snCode is checked again here because onActivityResult empties it on each
					// return, so the forwarded Sncode extra is always the six-character code.
					if (snCode.length() == 6) {
						Intent intent = new Intent(VerifyUnameSNAct.this, ResetPasswordNoAnsAct.class);
						intent.putExtra("Uname", uname);
						intent.putExtra("Sncode", snCode);
						startActivity(intent);
						finish();
					} else {
						dialogHelper.showHint(getString(R.string.reg_login_err08));
					}
					break;
				case -1:
					dialogHelper.showHint(getString(R.string.reg_login_err03));
					break;
				case -13:
					dialogHelper.showHint(getString(R.string.reg_login_err10));
					break;
				case -14:
					dialogHelper.showHint(getString(R.string.reg_login_err13));
					break;
				// Any code other than 1, -1, -13 and -14 gets the find-back error hint.
				default:
					dialogHelper.showHint(getString(R.string.reg_ps_findback_err03));
					break;
				}

				return false;
			}
		});

		Button sn_scan = findViewById(R.id.checkID);

		sn_scan.setOnClickListener(new View.OnClickListener() {
			// call camera
			public void onClick(View v) {
				Intent localIntent = new Intent().setClass(VerifyUnameSNAct.this, CaptureActivity.class);
				startActivityForResult(localIntent, 1);
			}
		});
	}

	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (LoginValidator.getInstance().isTouchOutsideEditText(v, ev)) {
				LoginValidator.getInstance().hideKeyboard(this, v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	// get code from scan
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled scan leaves scanResult empty, which has no '#', so the toast is shown.
		scanResult = "";
		snCode = "";
		if (resultCode == RESULT_OK) {
			// getStringExtra returns null when the extra is absent, and the null check below then
			// leads to the toast.
			scanResult = data.getStringExtra("name");
		}

		// the SN code is the second '#'-separated field, e.g. "...#SN=123456#..."
		if (scanResult != null && scanResult.contains("#")) {
			// For "X#SN=654321#Y", split gives three parts, the middle part "SN=654321" passes,
			// and substring(3) leaves "654321". For "X#SN=1", split gives only two parts, so
			// snCode stays empty.
			String[] arrSn = scanResult.split("#");
			if (arrSn != null && arrSn.length > 2) {
				if (arrSn[1].contains("SN=")) {
					String strNum = arrSn[1].trim();
					if (strNum != null && strNum.length() >= 6) {
						snCode = strNum.substring(3);
					}
				}
			}
		} else {
			Toast.makeText(this, getString(R.string.reg_qr_scan_hint2), Toast.LENGTH_LONG).show();
			return;
		}

		// snCode stays empty if this scan's SN field was rejected.
		if (snCode != null && snCode.length() == 6) {
			dialogHelper.showProgress(getString(R.string.reg_hint), getString(R.string.reg_login_err09));

			// check sn code correct or not
			startVerifyThread(this, uname, snCode);
			return;
		} else {
			showScanFailDialog();
			return;
		}

	}

	// check sn code
	private void startVerifyThread(final Context ctx, final String uname, final String code) {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				Message m = new Message();
				// Validation runs off the UI thread, and its int code becomes msg.what for the
				// handler's switch.
				m.what = LoginValidator.getInstance().validateFindbackUserName(ctx, uname, code);
				System.out.println("================>>>what= " + m.what);
				if (m.what == 1)
					m.arg1 = 65284;
				m.setTarget(handler);
				m.sendToTarget();
			}
		});
		thread.start();
	}

	/**
	 * The OK button finishes this activity, so a rejected scan closes the screen rather than
	 * staying open for another try.
	 */
	public void showScanFailDialog() {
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

	/**
	 * Only closes this screen and returns to whatever started it.
	 */
	public void onClickTitleBack(View v) {
		finish();
	}

}
