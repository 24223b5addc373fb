/*
 * First step after the code check: takes a username and checks it on a worker thread. If the
 * network status is usable it calls LoginValidator.checkUserName; otherwise it reports -4. The
 * result goes back as a Message to a main-thread Handler, which clears the progress dialog. On 1
 * the handler stores the name as "keyUsername" in the "register" preferences and opens
 * RegisterAct002. Other codes map to hints. The same preferences file is written by the other
 * steps and read back by RegisterAct003.
 */
package com.alvivel.camera.ui.login.register;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.mc.lg.ActivityTracker;
import com.mc.lg.CaNetworkUtils;
import com.alvivel.camera.R;
import com.alvivel.camera.ui.BaseFragmentActivity;
import com.alvivel.camera.ui.login.config.DebugConfig;
import com.alvivel.camera.ui.login.config.LoginDialogHelper;
import com.alvivel.camera.ui.login.config.LoginValidator;

public class RegisterAct001 extends BaseFragmentActivity {
    private EditText usernameInput;

    /**
     * A single editor kept for the activity's lifetime; each successful Next puts into it before
     * handing it to showCommitToast.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    /**
     * The activity itself, captured so the worker thread and the handler can use it.
     */
    private Context context;

    private Handler handler;
    private LoginDialogHelper hintDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_act001);
        ActivityTracker.getInstance().register(this);

        context = this;
        hintDialog = new LoginDialogHelper(this);
        prefs = getSharedPreferences("register", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        usernameInput = findViewById(R.id.editText3);


        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {

                // All result handling is skipped if the helper is missing, including dismissal of
                // the progress dialog.
                if (hintDialog != null) {
                    hintDialog.dismissProgress();
                    switch (msg.what) {
                        case 1:
                            // obj carries the name only when the worker got 1, so the cast is only
                            // made in this branch.
                            String username = (String) msg.obj;


                            prefsEditor.putString("keyUsername", username);
                            hintDialog.showCommitToast(getApplicationContext(), prefsEditor,
                                    getString(R.string.reg_username) + ": " + username,
                                    getString(R.string.reg_short_hint005));

                            // This screen is not finished, so Back from RegisterAct002 returns
                            // here with the name still typed.
                            Intent intent = new Intent(context, RegisterAct002.class);
                            startActivity(intent);
                            break;
                        // 0 only dismisses the progress dialog and shows nothing.
                        case 0:
                            break;
                        case -1:
                            hintDialog.showHint(getString(R.string.reg_username_err01));
                            break;
                        case -2:
                            hintDialog.showHint(getString(R.string.reg_username_err02));
                            break;
                        case -3:
                            hintDialog.showHint(getString(R.string.reg_username_err03));
                            break;
                        // -4 is the code the worker sets itself when there is no usable network.
                        case -4:
                            hintDialog.showHint(getString(R.string.reg_login_err03));
                            break;
                        default:
                            hintDialog.showHint(getString(R.string.reg_string_test));
                    }
                }
                return false;
            }
        });
    }

    public void onClickLastStep1(View view) {

        finish();
    }

    /**
     * Only emptiness is checked here, and the text is not trimmed, so a name of spaces goes on to
     * checkUserName.
     */
    public void onClickNextStep1(View view) {
        final String username = usernameInput.getText().toString();
        if (username.isEmpty()) {
            showError(getString(R.string.reg_username_hint01));
        } else {
                hintDialog.showProgress(getString(R.string.reg_hint), getString(R.string.reg_ps_findback_info02));
                if(DebugConfig.isDebug()){
                    System.out.println("====================+++========>>> " +  "login:" + "username" + ":next..");
                }

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String status = CaNetworkUtils.getNetworkStatus(context);
                        Message msg = new Message();

                        // A null status, "NoNet" or "UnKnown" skips the server check and reports
                        // -4.
                        if(status != null && !status.equals("NoNet") && !status.equals("UnKnown")) {
                            msg.what = LoginValidator.getInstance().checkUserName(context, username);
                            if (msg.what == 1) {
                                // The name rides in obj so the handler saves exactly the string
                                // that was checked, even if the field has been edited since.
                                msg.obj = username;
                            }
                        }else{
                            msg.what = -4;
                        }
                        if(DebugConfig.isDebug()) {
                            System.out.println("============+++==>>> " + msg.what);
                        }
                        msg.setTarget(handler);
                        msg.sendToTarget();
                    }
                }).start();
        }
    }

    /**
     * Does nothing if the helper is null.
     */
    private void showError(String tip) {

        if (hintDialog != null) {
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
