/*
 * Second step: reads a password and validates it with LoginValidator.validatePassword on a worker
 * thread. The integer result goes back to a main-thread Handler. On 1 the password is stored as
 * "keyPswdOne" in the "register" preferences and RegisterAct003 opens, where it is compared with a
 * repeated entry. Other codes show hints. Unlike the username step, no progress dialog is shown
 * while the worker runs.
 */
package com.alvivel.camera.ui.login.register;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;

import com.mc.lg.ActivityTracker;
import com.alvivel.camera.R;
import com.alvivel.camera.ui.BaseFragmentActivity;
import com.alvivel.camera.ui.login.config.DebugConfig;
import com.alvivel.camera.ui.login.config.LoginDialogHelper;
import com.alvivel.camera.ui.login.config.LoginValidator;
import com.alvivel.camera.ui.login.custom.ImgEditText;

public class RegisterAct002 extends BaseFragmentActivity {
    private ImgEditText passwordInput;
    private SharedPreferences prefs;

    /**
     * Single editor reused across attempts; the handler puts into it on each success.
     */
    private SharedPreferences.Editor prefsEditor;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_act002);
        ActivityTracker.getInstance().register(this);

        prefs = getSharedPreferences("register", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        passwordInput = findViewById(R.id.editText4);

        // The ImgEditText is given two eye drawables; what it does with them lives in that class.
        passwordInput.setEyeIcons(true,
                getResources().getDrawable(R.drawable.eye_see),
                getResources().getDrawable(R.drawable.eye_unsee));
        // The typeface is set to the default font, and the transformation method shows typed
        // characters as dots.
        passwordInput.setTypeface(Typeface.DEFAULT);
        passwordInput.setTransformationMethod(new PasswordTransformationMethod());

        // Final local so the anonymous callback can capture it; it is not kept as a field.
        final LoginDialogHelper dialogHelper = new LoginDialogHelper(this);
        this.handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // obj is set by the worker only when the result is 1, so the cast happens
                        // only in this branch.
                        String password = (String) msg.obj;


                        prefsEditor.putString("keyPswdOne", password);
                        dialogHelper.showCommitToast(getApplicationContext(), prefsEditor,
                                getString(R.string.reg_short_hint006), getString(R.string.reg_short_hint007));

                        Intent intent = new Intent(RegisterAct002.this, RegisterAct003.class);
                        startActivity(intent);
                        break;
                    // 0 produces no feedback at all.
                    case 0:
                        break;
                    case -1:
                        dialogHelper.showHint(getString(R.string.reg_password_err01));
                        break;
                    case -2:
                        dialogHelper.showHint(getString(R.string.reg_password_err02));
                        break;
                    default:
                        dialogHelper.showHint(getString(R.string.reg_string_test));
                }
                return false;
            }
        });
    }

    public void onClickLastStep2(View view) {

        finish();
    }

    /**
     * No empty check here: an empty string goes straight to validatePassword, and its code decides
     * the message.
     */
    public void onClickNextStep2(View view) {
        final String password = passwordInput.getText().toString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = LoginValidator.getInstance().validatePassword(password);
                if (msg.what == 1) {
                    // Passing the validated string in obj means the handler stores exactly what
                    // was checked.
                    msg.obj = password;
                }
                if(DebugConfig.isDebug()) {
                    System.out.println("==============>>> " + msg.what);
                }
                msg.setTarget(handler);
                msg.sendToTarget();
            }
        }).start();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if(ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            View v = getCurrentFocus();
            if (LoginValidator.getInstance().isTouchOutsideEditText(v, ev)) {
                LoginValidator.getInstance().hideKeyboard(this, v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

}
