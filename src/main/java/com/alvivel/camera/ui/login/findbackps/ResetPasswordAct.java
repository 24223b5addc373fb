/*
 * Final step of answer-based password recovery: takes the username and the accepted answer from
 * the launching intent, checks the new password and its confirmation locally, then asks
 * LoginValidator.resetPasswordByAnswer to apply it on a worker thread. The worker posts code 1 for
 * an "OK" reply or 0 otherwise to a main-thread Handler. The Handler closes the progress dialog
 * and, on success, blanks the saved login entries in the "login" preferences before showing a
 * result dialog. That dialog's OK button opens LoginAct and finishes every activity registered in
 * ActivityStack, which includes this one since onCreate adds it.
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

public class ResetPasswordAct extends Activity {
	ImgEditText newPasswordEdit;
	ImgEditText confirmPasswordEdit;
	LoginDialogHelper loadingHelper ;
	Handler handler;
	LoginValidator accountService;
	String username;
	String answer;
	private SharedPreferences prefs;
	/**
	 * Created once here and reused by the Handler when the saved login is blanked.
	 */
	private SharedPreferences.Editor prefsEditor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		com.mc.lg.ActivityStack.getInstance().addActivity(this);
		prefs = getSharedPreferences("login", MODE_PRIVATE);
		prefsEditor = prefs.edit();
		accountService = new LoginValidator();
		
		newPasswordEdit = findViewById(R.id.editText10);
		confirmPasswordEdit = findViewById(R.id.editText11);
		
		// Starting with the masked flag true matches the password transformation set just below,
		// so the first eye tap reveals the text.
		newPasswordEdit.setEyeIcons(true, getResources().getDrawable(R.drawable.eye_see),
				getResources().getDrawable(R.drawable.eye_unsee));
		confirmPasswordEdit.setEyeIcons(true, getResources().getDrawable(R.drawable.eye_see),
				getResources().getDrawable(R.drawable.eye_unsee));
		
		newPasswordEdit.setTypeface(Typeface.DEFAULT);
		newPasswordEdit.setTransformationMethod(new PasswordTransformationMethod());
		confirmPasswordEdit.setTypeface(Typeface.DEFAULT);
		confirmPasswordEdit.setTransformationMethod(new PasswordTransformationMethod());

		loadingHelper = new LoginDialogHelper(this);
		
		Bundle bundle = getIntent().getExtras();
		// Keys match the Bundle built by SelectOneQuestionToAnswerAct after the answer was
		// accepted.
		username = bundle.getString("Uname");
		answer = bundle.getString("Ans");

		// Built on the main thread without an explicit Looper, so the callback runs on the UI
		// thread, where dialogs can be shown.
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				loadingHelper.dismissProgress();
				switch (msg.what) {
				case 1:
					// Keys are overwritten with empty strings, not removed; commit writes
					// synchronously and its result picks a success or failure title.
					prefsEditor.putString("keyUsername", "");
					prefsEditor.putString("keyPassword", "");
					prefsEditor.putString("keyChecked", "");
					boolean success = prefsEditor.commit();
					String title = success ? getString(R.string.reg_ps_findback_info01)
							: getString(R.string.reg_ps_findback_err05);
					showResultDialog(title);
					break;
				// Code 0 and any other code fall through to the failure dialog.
				case 0:
					default: showResultDialog(getString(R.string.reg_ps_findback_err05));
				}
				// Returning false lets Handler.handleMessage run too, which does nothing in the
				// base class.
				return false;
			}
		});
	}

	public void onClickFindbackResetPs(View view) {
		final String password = newPasswordEdit.getText().toString();
		String confirmPassword = confirmPasswordEdit.getText().toString();
		// Checks run in order: empty password, empty confirmation, strength (validatePassword must
		// return 1), then equality; a valid but different confirmation reaches the last else and
		// shows reg_password_err03.
		if (password.isEmpty()) {
			loadingHelper.showHint(getString(R.string.reg_ps_findback_err07));
		} else if (confirmPassword.isEmpty()) {
			loadingHelper.showHint(getString(R.string.reg_ps_findback_err08));
		} else if (accountService.validatePassword(password) != 1) {
			loadingHelper.showHint(getString(R.string.reg_ps_findback_err06));
		} else if (!confirmPassword.isEmpty() && confirmPassword.equals(password)) {
			loadingHelper.showProgress(getString(R.string.reg_hint), getString(R.string.reg_ps_findback_info04));
			// The network call runs off the UI thread; the result travels back only through the
			// Handler.
			new Thread(new Runnable() {
				public void run() {
					Message msg = new Message();
					String result = accountService.resetPasswordByAnswer(username, password, answer);
					// Only an exact "OK" counts as success; null or any other reply gives code 0.
					if(result != null&&result.equals("OK"))
						msg.what = 1;
					else
						msg.what = 0;
					if(DebugConfig.isDebug())
						System.out.println("==============>>> "+msg.what);
					msg.setTarget(handler);
					msg.sendToTarget();
				}
			}).start();
		} else {
			loadingHelper.showHint(getString(R.string.reg_password_err03));
		}
	}

	private void showResultDialog(String msg) {
		// The negative button has no listener, so it only closes the dialog and leaves the user on
		// this screen.
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle(msg).setNegativeButton(getString(R.string.cancel), null)
		.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				startActivity(new Intent(ResetPasswordAct.this, LoginAct.class));
				// LoginAct is started before the stack is cleared, so the login screen replaces
				// all recovery screens.
				com.mc.lg.ActivityStack.getInstance().finishAll();
			}
		});
		builder.show();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Only a new touch (ACTION_DOWN) is checked; the keyboard closes when it lands outside the
		// focused edit field.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (LoginValidator.getInstance().isTouchOutsideEditText(v, event)) {
				LoginValidator.getInstance().hideKeyboard(ResetPasswordAct.this, v.getWindowToken());
			}
		}
		// Always forwarded so child views still receive the touch.
		return super.dispatchTouchEvent(event);
	}

	public void onClickTitleBack(View view){
		finish();
	}
}
