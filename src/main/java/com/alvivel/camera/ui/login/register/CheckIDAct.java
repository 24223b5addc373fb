/*
 * Lets the user scan a QR code with CaptureActivity, pulls a six-character code out of the scanned
 * text, and checks that code with LoginValidator.validateCode on a worker thread. The worker posts
 * the integer result as a Message to a Handler built in onCreate, so the reply is handled on the
 * main thread. There the progress dialog is dismissed. The result then either saves the code as
 * "keySNCode" in the "register" preferences and opens RegisterAct001, or picks an error hint. The
 * snCode field is shared state: onActivityResult writes it before starting the worker, and the
 * handler reads it again when the reply arrives.
 */
package com.alvivel.camera.ui.login.register;

import android.app.AlertDialog;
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

import com.mc.lg.ActivityTracker;
import com.alvivel.camera.R;
import com.alvivel.camera.ui.BaseFragmentActivity;
import com.alvivel.camera.ui.capture.CaptureActivity;
import com.alvivel.camera.ui.login.config.LoginDialogHelper;
import com.alvivel.camera.ui.login.config.LoginValidator;

public class CheckIDAct extends BaseFragmentActivity {
    private String tag = "CheckIDAct";
    private Handler handler;


    private LoginDialogHelper hintDialog;

    /**
     * Raw text returned by the scanner, and the code cut from it. Both are reset on every activity
     * result, so an earlier scan never leaks into a later one.
     */
    private String scanResult = "";
    private String snCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_id2);
        System.out.println("=================================>> " + tag);
        ActivityTracker.getInstance().register(this);

        hintDialog = new LoginDialogHelper(this);
        // Handler(Callback) binds to the looper of the creating thread, which is the main thread
        // in onCreate. That lets the callback show dialogs and start activities for results posted
        // from checkSnCodeAsync.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Built up front but only used on success (what == 1).
                Intent intent = new Intent();
                intent.setClass(CheckIDAct.this, RegisterAct001.class);

                // Dismissed before the switch so that every result, success or error, clears the
                // spinner shown in onActivityResult.
                hintDialog.dismissProgress();
                switch (msg.what) {

                    case 1:
                        SharedPreferences.Editor editor = getSharedPreferences("register", MODE_PRIVATE).edit();

                        // The handler reads the shared snCode field again and only accepts exactly
                        // six characters; a success result with any other length still shows the
                        // err08 hint.
                        if (snCode.length() == 6) {
                            editor.putString("keySNCode", snCode);
                            hintDialog.showCommitToast(getApplicationContext(), editor, getString(R.string.reg_short_hint006), getString(R.string.reg_short_hint007));
                            // Finishing before starting the next screen takes this screen out of
                            // the back stack, so Back from RegisterAct001 does not return here.
                            finish();  // close this activity
                            startActivity(intent);
                        } else {
                            hintDialog.showHint(getString(R.string.reg_login_err08));
                        }
                        break;
                    // 0 shares the err08 hint with the wrong-length case above. -3 and -4 share
                    // one message, and any unlisted value falls to err11.
                    case 0:
                        hintDialog.showHint(getString(R.string.reg_login_err08));
                        break;
                    case -1:
                        hintDialog.showHint(getString(R.string.reg_login_err03));
                        break;
                    case -2:
                        hintDialog.showHint(getString(R.string.reg_login_err12));
                        break;
                    case -3:
                    case -4:
                        hintDialog.showHint(getString(R.string.reg_login_err14));
                        break;
                    default:
                        hintDialog.showHint(getString(R.string.reg_login_err11));
                }
                // Returning false lets the Handler's own handleMessage run as well; for a plain
                // Handler that does nothing.
                return false;
            }
        });


        Button scanBut = findViewById(R.id.checkID);
        scanBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //用intent启动拍照界面
                Intent intent = new Intent().setClass(CheckIDAct.this, CaptureActivity.class);
                // Request code 1 is sent, but onActivityResult never checks requestCode and treats
                // any result as a scan.
                startActivityForResult(intent, 1);
            }
        });



    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        scanResult = "";
        snCode = "";
        if (resultCode == RESULT_OK) {
            // The "name" extra is read only on RESULT_OK; it may be null, which the null check
            // below treats like text without '#'.
            scanResult = data.getStringExtra("name");
        }

        // Example: "A#SN=123456#B" splits into ["A", "SN=123456", "B"]. That gives three parts,
        // and part 1 holds "SN=", so substring(3) of the trimmed part yields "123456".
        // "A#SN=123456" has only two parts and yields no code.
        if (scanResult != null && scanResult.contains("#")) {
            String[] strArray = scanResult.split("#");
            if (strArray != null && strArray.length > 2) {
                if (strArray[1].contains("SN=")) {

                    String snStr = strArray[1].trim();
                    if (snStr != null && snStr.length() >= 6) {
                        // substring(3) drops the first three characters, assuming "SN=" is at the
                        // start of the trimmed part. contains only checks that "SN=" appears
                        // somewhere, so " xSN=12345" would yield "N=12345".
                        snCode = snStr.substring(3);
                    }
                }
            }

            // Only an exact six-character code is sent for checking. Text that has '#' but no
            // valid code gets the fail dialog, which closes this screen.
            if (snCode != null && snCode.length() == 6) {
                hintDialog.showProgress(getString(R.string.reg_hint), getString(R.string.reg_login_err09));
                checkSnCodeAsync(this, snCode);
            } else {
                showScanFailDialog();
            }

        } else {
            // No '#' at all, including a cancelled scan, leaves the user on this screen with only
            // a toast.
            Toast.makeText(CheckIDAct.this, getString(R.string.reg_qr_scan_hint2), Toast.LENGTH_LONG).show();
        }


    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Only the initial press is inspected. The event is always passed to super, so the touch
        // still reaches the views after the keyboard is hidden.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (LoginValidator.getInstance().isTouchOutsideEditText(v, ev)) {
                LoginValidator.getInstance().hideKeyboard(this, v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Builds an alert whose only button finishes this activity. The text comes from an inflated
     * custom layout, not from setMessage.
     */
    public void  showScanFailDialog(){
        AlertDialog errDialog = new AlertDialog.Builder(this)
                .setPositiveButton(getString(R.string.dialog_yes),new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).create();
        View view = LayoutInflater.from(this).inflate(R.layout.custom_view_4, null);
        TextView text = view.findViewById(R.id.text1);
        text.setText(getString(R.string.reg_qr_scan_hint1));

        errDialog.setTitle(getString(R.string.reg_hint));
        errDialog.setView(view);
        Window window = errDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // 1f means fully opaque.
        params.alpha = 1f;//透明度
        window.setAttributes(params);
        errDialog.show();
    }

    /**
     * Runs validateCode off the main thread and hands its integer result to handler; the result
     * codes are interpreted only in the handler callback.
     */
    private void checkSnCodeAsync(final Context context, final String snCode) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();

                msg.what = LoginValidator.getInstance().validateCode(context, snCode);
                if (msg.what == 1) {
                    // arg1 is set on success, but the handler in this class reads only what.
                    msg.arg1 = 0xff02;
                }
                System.out.println("========checkSNCodeBaseNetwork======>>> " + msg.what);
                // Setting the target and calling sendToTarget is the same as
                // handler.sendMessage(msg).
                msg.setTarget(handler);
                msg.sendToTarget();
            }
        }).start();
    }


    public void onClickTitleBack(View view) {

        finish();
    }

}
