/*
 * Third step: asks for the password again and compares it with the "keyPswdOne" value saved by
 * RegisterAct002. Only a non-empty, exact match opens RegisterAct004. It writes nothing to the
 * preferences and runs entirely on the main thread when Next is tapped.
 */
package com.alvivel.camera.ui.login.register;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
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

public class RegisterAct003 extends BaseFragmentActivity {
    private ImgEditText repeatPasswordInput;

    private SharedPreferences prefs;

    private LoginDialogHelper hintDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_act003);
        ActivityTracker.getInstance().register(this);
        prefs = getSharedPreferences("register", MODE_PRIVATE);

        repeatPasswordInput = findViewById(R.id.editText5);

        repeatPasswordInput.setEyeIcons(true,
                getResources().getDrawable(R.drawable.eye_see),
                getResources().getDrawable(R.drawable.eye_unsee));
        repeatPasswordInput.setTypeface(Typeface.DEFAULT);
        repeatPasswordInput.setTransformationMethod(new PasswordTransformationMethod());

        hintDialog = new LoginDialogHelper(this);
    }

    public void onClickLastStep3(View view) {

        finish();
    }

    public void onClickNextStep3(View view) {
        String repeatPassword = repeatPasswordInput.getText().toString();
        // Defaults to "" when nothing was saved. With nothing saved, every entry fails: an empty
        // one is rejected first, and a non-empty one never equals "".
        String prePassword = prefs.getString("keyPswdOne", "");


        if(DebugConfig.isDebug()) {
            // only lengths are logged, never the passwords themselves
            System.out.println("prePassword==============>>> " + prePassword.length());
            System.out.println("repeatPassword==============>>> " + repeatPassword.length());
            System.out.println("username==============>>> " + prefs.getString("keyUsername", ""));
        }


        // equals is case-sensitive, so "Abc123" and "abc123" do not match. The emptiness test runs
        // first, so two empty strings are never accepted.
        if (repeatPassword.isEmpty() || !repeatPassword.equals(prePassword)) {
            if(hintDialog != null){
                hintDialog.showHint(getString(R.string.reg_password_err03));
            }
        }else {
            Intent intent = new Intent(this, RegisterAct004.class);
            startActivity(intent);
        }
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
