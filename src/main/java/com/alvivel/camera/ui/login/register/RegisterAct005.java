/*
 * Fifth step, an optional phone number. Skip stores an empty "keyPhoneNum". Next strips all
 * whitespace and requires 1 to 11 characters that LoginValidator.isNumeric accepts before saving
 * the number. Both paths then open RegisterAct006 without finishing this screen.
 */
package com.alvivel.camera.ui.login.register;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.mc.lg.ActivityTracker;
import com.alvivel.camera.R;
import com.alvivel.camera.ui.BaseFragmentActivity;
import com.alvivel.camera.ui.login.config.DebugConfig;
import com.alvivel.camera.ui.login.config.LoginDialogHelper;
import com.alvivel.camera.ui.login.config.LoginValidator;
import com.alvivel.camera.ui.login.custom.ClearEditText;

public class RegisterAct005 extends BaseFragmentActivity {
    private ClearEditText phoneInput;

    /**
     * Both are taken from the "register" file; the editor collects this step's value until it is
     * handed to showCommitToast.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    private LoginDialogHelper hintDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_act005);
        ActivityTracker.getInstance().register(this);

        prefs = getSharedPreferences("register", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        hintDialog = new LoginDialogHelper(this);
        phoneInput = findViewById(R.id.editText7);

    }

    public void onClickSkipSetPhoneNumStep(View view){
        // Skip stores an empty string, so the key exists with value "" rather than being absent.
        prefsEditor.putString("keyPhoneNum", "");
        hintDialog.showCommitToast(getApplicationContext(), prefsEditor,
                getString(R.string.reg_short_hint006), getString(R.string.reg_short_hint007));

        Intent intent = new Intent(this, RegisterAct006.class);
        startActivity(intent);

    }

    public void onClickLastStep5(View view) {

        finish();
    }

    public void onClickNextStep5(View view) {

        // \\s* removes every whitespace character, e.g. "123 4567 8901" becomes "12345678901", 11
        // characters.
        String phoneNumber = phoneInput.getText().toString().replaceAll("\\s*", "");
        int len = phoneNumber.length();
        if(DebugConfig.isDebug()) {
            System.out.println("===============>>>>phoneNum= " + phoneNumber + ", len= " + len);
        }
        // Length is checked before content: empty or longer than 11 gives err01, while "12a"
        // passes the length test and gives err02.
        if (len > 0 && len <= 11) {
            if(!LoginValidator.getInstance().isNumeric(phoneNumber)) {
                showError(getString(R.string.reg_phone_err02));
            }
            else {
                prefsEditor.putString("keyPhoneNum", phoneNumber);
                hintDialog.showCommitToast(getApplicationContext(), prefsEditor,
                        getString(R.string.reg_short_hint006), getString(R.string.reg_short_hint007));

                Intent intent = new Intent(this, RegisterAct006.class);
                startActivity(intent);
            }
        }
        else {
            showError(getString(R.string.reg_phone_err01));
        }
    }

    /**
     * Does nothing if the helper is null.
     */
    private void showError(String tip){
        if(hintDialog != null) {
            hintDialog.showHint(tip);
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
