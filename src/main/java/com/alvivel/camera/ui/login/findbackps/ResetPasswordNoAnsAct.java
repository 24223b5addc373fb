/*
 * Final step of serial-number-based password recovery, sharing the reset layout with the
 * answer-based screen. It takes the username and serial code from intent extras "Uname" and
 * "Sncode", checks the new password and its confirmation locally, then calls
 * LoginValidator.resetPasswordBySn on a worker thread. The worker posts code 1 for an "OK" reply
 * or 0 otherwise to a main-thread Handler, which dismisses progress, blanks the saved login
 * entries in the "login" preferences on success, and shows a result dialog. The dialog's OK button
 * returns to LoginAct and finishes every activity in ActivityStack, which holds this screen since
 * onCreate registers it.
 */
package com.alvivel.camera.ui.login.findbackps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;

import com.alvivel.camera.R;
import com.alvivel.camera.ui.login.LoginAct;
import com.alvivel.camera.ui.login.config.DebugConfig;
import com.alvivel.camera.ui.login.config.LoginDialogHelper;
import com.alvivel.camera.ui.login.config.LoginValidator;
import com.alvivel.camera.ui.login.custom.ImgEditText;

public class ResetPasswordNoAnsAct extends Activity {
	ImgEditText newPasswordEdit;
	ImgEditText confirmPasswordEdit;
	LoginDialogHelper loadingHelper;
	Handler handler;
	LoginValidator accountService;
	String username;
	String snCode;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		// Registered so the finishAll call in showResultDialog closes this screen along with the
		// rest of the recovery flow.
		com.mc.lg.ActivityStack.getInstance().addActivity(this);
		
		prefs = getSharedPreferences("login", MODE_PRIVATE);
		// A single editor, reused from the Handler callback when a reset succeeds.
		prefsEditor = prefs.edit();
		accountService = new LoginValidator();

		newPasswordEdit = findViewById(R.id.editText10);
		confirmPasswordEdit = findViewById(R.id.editText11);
		
		// The masked flag starts true to match the password transformation applied below, so the
		// first eye tap shows the text in plain form.
		newPasswordEdit.setEyeIcons(true, getResources().getDrawable(R.drawable.eye_see),
				getResources().getDrawable(R.drawable.eye_unsee));
		confirmPasswordEdit.setEyeIcons(true, getResources().getDrawable(R.drawable.eye_see),
				getResources().getDrawable(R.drawable.eye_unsee));
		
		newPasswordEdit.setTypeface(Typeface.DEFAULT);
		newPasswordEdit.setTransformationMethod(new PasswordTransformationMethod());
		confirmPasswordEdit.setTypeface(Typeface.DEFAULT);
		confirmPasswordEdit.setTransformationMethod(new PasswordTransformationMethod());

		loadingHelper = new LoginDialogHelper(this);
		
		Intent intent = getIntent();
		username = intent.getStringExtra("Uname");
		// Read with getStringExtra, so a missing key yields null, which is then passed on to
		// resetPasswordBySn.
		snCode = intent.getStringExtra("Sncode");

		// Constructed on the main thread, so handleMessage runs where dialogs and the progress
		// helper can be used.
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				loadingHelper.dismissProgress();
				switch (msg.what) {
					case 1:
						// Saved login values are replaced with empty strings; the success title
						// appears only if commit reports the write succeeded.
						prefsEditor.putString("keyUsername", "");
						prefsEditor.putString("keyPassword", "");
						prefsEditor.putString("keyChecked", "");
						boolean success = prefsEditor.commit();
						String title = success ? getString(R.string.reg_ps_findback_info01)
								: getString(R.string.reg_ps_findback_err05);
						showResultDialog(title);
						break;
					// Code 0 and any unexpected code both show the failure dialog.
					case 0:
					default: showResultDialog(getString(R.string.reg_ps_findback_err05));
				}
				return false;
			}
		});
	}

	public void onClickFindbackResetPs(View view){
		if(DebugConfig.isDebug()){
			// Debug-only log of the username received from the intent.
			System.out.println("============ResetPasswordAct======>>> Uname: "+username);
		}
		final String password = newPasswordEdit.getText().toString();
		String confirmPassword = confirmPasswordEdit.getText().toString();

		// First failing check wins: empty password, empty confirmation, weak password
		// (validatePassword not 1), then mismatch, which falls to the final else.
		if(password.isEmpty()){
			loadingHelper.showHint(getString(R.string.reg_ps_findback_err07));
		}
		else if(confirmPassword.isEmpty()){
			loadingHelper.showHint(getString(R.string.reg_ps_findback_err08));
		}
		else if(accountService.validatePassword(password) != 1){
			loadingHelper.showHint(getString(R.string.reg_ps_findback_err06));
		}
		else if (!confirmPassword.isEmpty() && confirmPassword.equals(password)){
			loadingHelper.showProgress(getString(R.string.reg_hint), getString(R.string.reg_ps_findback_info04));
			// Runs the reset off the UI thread; password is final so the Runnable can capture it.
			new Thread(new Runnable() {
				public void run() {
					final Message msg = new Message();
					final String result = accountService.resetPasswordBySn(username, password, snCode);
					// Success requires the exact reply "OK"; null or anything else is treated as
					// failure.
					if(result != null&&result.equals("OK"))
						msg.what = 1;
					else
						msg.what = 0;
					if(DebugConfig.isDebug())
						System.out.println("=======onClickFindbackResetPs:userNamePasswordSNNetworkReset=======>>> "+msg.what);
					// The message is delivered to the Handler's thread, not run on this worker
					// thread.
					msg.setTarget(handler);
					msg.sendToTarget();
				}
			}).start();
		} else {
			loadingHelper.showHint(getString(R.string.reg_password_err03));
		}
	}

	private void showResultDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		// Cancel has no listener and simply dismisses, leaving the user able to try again.
		builder.setTitle(msg).setNegativeButton(getString(R.string.cancel), null)
		.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				startActivity(new Intent(ResetPasswordNoAnsAct.this, LoginAct.class));
				// LoginAct starts first, then every registered activity, including this one, is
				// finished.
				com.mc.lg.ActivityStack.getInstance().finishAll();
			}
		});
		builder.show();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Checked only at ACTION_DOWN; LoginValidator decides whether the touch lies outside the
		// focused field before the keyboard is hidden.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (LoginValidator.getInstance().isTouchOutsideEditText(v, event)) {
				LoginValidator.getInstance().hideKeyboard(ResetPasswordNoAnsAct.this, v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(event);
	}

	public void onClickTitleBack(View view){
		// Returns to the previous screen without resetting anything.
		finish();
	}
}
