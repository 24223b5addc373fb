/*
 * Login screen with two modes: a username and password form, and a QR scan that yields a device SN
 * code. Each check runs on a worker thread through LoginValidator and posts a Message to
 * messageHandler on the main thread. There, message.what picks an error hint, a confirm dialog
 * leading to SN verification, or navigateAfterLogin, and arg1 tags which flow succeeded. The
 * "login" preferences hold mode, language, credentials and flags, written through one shared
 * prefsEditor. The "commonsetting" preferences supply theme color, nickname and avatar. After a
 * successful login the screen waits 300 ms, then opens the bound or the unbound menu depending on
 * whether a locked Bluetooth address is stored.
 */
package com.alvivel.camera.ui.login;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.solvodor.glasssync.DefaultSyncManager;

import com.mc.lg.AppManager;
import com.alvivel.camera.R;
import com.alvivel.camera.ui.BaseFragmentActivity;
import com.alvivel.camera.ui.BindSildeMenuActivity;
import com.alvivel.camera.ui.UnbindSlideMenuActivity;
import com.alvivel.camera.ui.capture.CaptureActivity;
import com.alvivel.camera.ui.extra3.custom.CircleImage;
import com.alvivel.camera.ui.login.config.DebugConfig;
import com.alvivel.camera.ui.login.config.LoginDialogHelper;
import com.alvivel.camera.ui.login.config.LoginValidator;
import com.alvivel.camera.ui.login.custom.ClearEditText;
import com.alvivel.camera.ui.login.custom.ImgEditText;
import com.alvivel.camera.ui.login.findbackps.VerifySNLoginAct;
import com.alvivel.camera.util.sweetdialog.SweetDialog;

import java.util.Locale;

public class LoginAct extends BaseFragmentActivity {
    /**
     * Self reference that the anonymous listeners and the login thread use wherever an Activity or
     * Context is needed.
     */
    LoginAct activity;
    RelativeLayout userLoginInfoLayout;
    RelativeLayout qrLoginLayout;
    RelativeLayout regAndSwitchLayout;
    Button loginOptionButton;
    ClearEditText usernameInput;
    ImgEditText passwordInput;
    Handler messageHandler;
    LoginDialogHelper dialogHelper;
    /**
     * Single dialog reused by showConfirmDialog and its two listeners, and dismissed in onDestroy.
     */
    SweetDialog sweetDialog;

    private SharedPreferences loginPrefs;
    /**
     * One editor shared by every method that changes login preferences. Values put on it are
     * handed to dialogHelper.showCommitToast together with the two toast texts.
     */
    private SharedPreferences.Editor prefsEditor;

    /**
     * The whole set is requested at once when either storage writing or camera access is missing.
     */
    private static String[] PERMISSIONS = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.INTERNET,
            Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS,
            Manifest.permission.CHANGE_CONFIGURATION,
            Manifest.permission.READ_SMS,
            Manifest.permission.CAMERA,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int permission1 = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permission2 = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        // Only these two permissions are checked. If either is missing, every entry in PERMISSIONS
        // is requested with request code 1, and onCreate continues without waiting for the answer.
        if(permission1 != PackageManager.PERMISSION_GRANTED || permission2 != PackageManager.PERMISSION_GRANTED) {
            // 缺少权限时, 请求权限
            ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
        }

        activity = this;
        dialogHelper = new LoginDialogHelper(this);
        AppManager.getInstance().addActivity(this);
        // 消息响应模态对话框
        sweetDialog = new SweetDialog(this);
        // 初始化用户语言环境
        loginPrefs = getSharedPreferences("login", MODE_PRIVATE);
        prefsEditor = loginPrefs.edit();
        // The saved language code is "en" or "zh-cn" as written by switchLanguage, or empty when
        // never set. mode is 1 for the username form, 2 for QR, and 0 when unset.
        String langType = loginPrefs.getString("keySwitchEngChi","");
        int mode = loginPrefs.getInt("loginMode",0);
        dialogHelper.setLanguage(langType);
        // 配置主题色 default: 0
        SharedPreferences prefs = getSharedPreferences("commonsetting", Context.MODE_PRIVATE);
        int loginColor = prefs.getInt("loginColor", 0);
        // This call sets the content view, so every findViewById below depends on it running
        // first.
        applyLoginColor(loginColor);
        // 设置用户名
        String name = prefs.getString("nickname", "camera");
        TextView textViewName = findViewById(R.id.textViewName);
        textViewName.setText(name);
        // 设置用户头像
        CircleImage headIcon = findViewById(R.id.imageViewHeadIcon);
        String headIconPath = prefs.getString("headIconPath", "");
        // An unset path keeps the layout's default avatar. A file that fails to decode returns
        // null and also leaves it unchanged.
        if(headIconPath != null && !headIconPath.equals("")) {
            Bitmap headIconB = BitmapFactory.decodeFile(headIconPath);
            if(headIconB != null) {
                headIcon.setImageBitmap(headIconB);
            }
        }
        // 配置登录组件
        usernameInput = findViewById(R.id.editText2);
        passwordInput = findViewById(R.id.editText);
        passwordInput.setEyeIcons(true, getResources().getDrawable(R.drawable.eye_see), getResources().getDrawable(R.drawable.eye_unsee));
        passwordInput.setTypeface(Typeface.DEFAULT);
        passwordInput.setTransformationMethod(new PasswordTransformationMethod());

        // 同步消息处理
        messageHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // Built on the main thread without a Looper argument, so results posted from the
                // worker threads are handled on the UI thread. Exceptions raised while showing a
                // result are caught and dropped.
                try{
                    dialogHelper.dismissProgress();
                    // what holds the LoginValidator result. Negative codes and 0 map to hints, -13
                    // and -14 open the confirm dialog, and 1 means success.
                    switch(message.what){
                        case -1:
                            dialogHelper.showHint(getString(R.string.reg_login_err03)); break;
                        case -2:
                            dialogHelper.showHint(getString(R.string.reg_login_err12)); break;
                        case -3:
                        case -4:
                            dialogHelper.showHint(getString(R.string.reg_login_err14)); break;
                        case -11:
                            dialogHelper.showHint(getString(R.string.reg_login_err04)); break;
                        case -12:
                            dialogHelper.showHint(getString(R.string.reg_login_err05)); break;
                        case -13:
                            showConfirmDialog(getString(R.string.reg_login_err10)); break;
                        case -14:
                            showConfirmDialog(getString(R.string.reg_login_err10)); break;
                        case -15:
                            dialogHelper.showHint(getString(R.string.reg_login_err05)); break;
                        case 0:
                            dialogHelper.showHint(getString(R.string.reg_login_err08)); break;
                        case 1:
                            // arg1 separates the two success paths. 0xff00 + 0x01 (65281) is set
                            // by loginNetwork, with username and password in obj; 0xff00 + 0x02
                            // (65282) is set by checkSnCodeNetwork.
                            if (message.arg1 == (0xff00 + 0x01)){
                                String[] info = (String[]) message.obj;
                                // The credentials go onto the shared editor and are handed to
                                // showCommitToast. navigateAfterLogin then adds its flags to the
                                // same editor.
                                prefsEditor.putString("keyUsername", info[0]);
                                prefsEditor.putString("keyPassword", info[1]);
                                // 用户登录成功, 提交修改的信息后跳转界面
                                dialogHelper.showCommitToast(getApplicationContext(), prefsEditor, getString(R.string.reg_db_hint02), getString(R.string.reg_db_hint03));
                                navigateAfterLogin();
                            }
                            else if (message.arg1 == (0xff00 + 0x02)){
                                // SN码登录
                                if (message.arg2 == 6){
                                    // Reached when arg2, the SN code length, is 6.
                                    // onActivityResult only starts the check with a code of
                                    // exactly six characters.
                                    navigateAfterLogin();
                                }
                                else{
                                    dialogHelper.showHint(getString(R.string.reg_login_err08));
                                }
                            }
                            // A result of 1 without either arg1 tag ends here and shows nothing.
                            break;
                        default:
                            dialogHelper.showHint(getString(R.string.reg_login_err01));
                            break;
                    }
                }catch (IllegalArgumentException i){
                }catch (Exception e){
                }
                return false;
            }
        });

        // 清空输入框
        usernameInput.setText("");
        passwordInput.setText("");
        // 配置登录选项、注册选项、语言选项布局
        userLoginInfoLayout = findViewById(R.id.userLoginInfo);
        qrLoginLayout = findViewById(R.id.qrLogin);
        regAndSwitchLayout = findViewById(R.id.userRegAndEnChiSwitch);
        loginOptionButton = findViewById(R.id.buttonLoginOption);
        // 更新用户登录方式预设
        if (mode == 1){
            // Only a saved mode of 1 switches to the username form at start; 0 or 2 keep the
            // layout's initial visibility.
            qrLoginLayout.setVisibility(View.GONE);
            loginOptionButton.setText(getString(R.string.reg_login_mode2));
            userLoginInfoLayout.setVisibility(View.VISIBLE);
            regAndSwitchLayout.setVisibility(View.VISIBLE);
        }


        // Opens the QR scanner with request code 1; its result arrives in onActivityResult.
        findViewById(R.id.checkID).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent openCameraIntent = new Intent().setClass(LoginAct.this,CaptureActivity.class);
                startActivityForResult(openCameraIntent, 1);
            }
        });

        // Second control bound to the same toggle as onClickLoginOption.
        findViewById(R.id.checkID2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleLoginMode();
            }
        });
    }

    /**
     * 设置主题颜色
     * @param color
     */
    private void applyLoginColor(int color) {
        // Values 1, 2 and 3 pick the _b, _y and _p layouts. 0 and any unknown value give the
        // default layout.
        switch(color) {

            case 0: setContentView(R.layout.activity_login_act);

                break;

            case 1: setContentView(R.layout.activity_login_act_b);
                break;

            case 2: setContentView(R.layout.activity_login_act_y);
                break;

            case 3: setContentView(R.layout.activity_login_act_p);
                break;

            default: setContentView(R.layout.activity_login_act);
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both start empty, so a cancelled scan reaches the "#" check with an empty string and
        // shows the scan hint toast.
        String scanResult = "";
        String snCode = "";
        if(resultCode == Activity.RESULT_OK){
            scanResult = data.getStringExtra("name");
        }

        if (scanResult == null || !scanResult.contains("#")) {
            Toast.makeText(this, getString(R.string.reg_qr_scan_hint2), Toast.LENGTH_LONG).show();
        } else {
            // At least three #-separated parts are expected, with "SN=" in the second. For example
            // "A#SN=123456#B" splits into three parts; the trimmed "SN=123456" loses its first
            // three characters, and "123456" goes on to the length check.
            String[] parts = scanResult.split("#");
            if (parts != null && parts.length > 2 && parts[1].contains("SN=")) {
                String tmpSN = parts[1].trim();
                if (tmpSN != null && tmpSN.length() >= 6) {
                    snCode = tmpSN.substring(3);
                }
            }
            // Anything other than exactly six characters after the prefix counts as a failed scan;
            // "SN=1234567" gives seven characters and lands here.
            if (snCode == null || snCode.length() != 6) {
                // 验证失败的对话框
                showScanErrorDialog();
            } else {
                // 验证成功
                dialogHelper.showProgress(getString(R.string.reg_hint), getString(R.string.reg_login_err09));
                // 开启网络, 向服务器验证SN码
                checkSnCodeNetwork(this, snCode);
            }
        }
    }

    /* 识别码失败 验证对话框 */
    public void showScanErrorDialog() {
        // The only button finishes the activity, so a rejected scan closes the login screen.
        AlertDialog dlg = new AlertDialog.Builder(this)
                .setPositiveButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .create();
        View layout = LayoutInflater.from(this).inflate(R.layout.custom_view_4, null);
        TextView errorInfoText = layout.findViewById(R.id.text1);
        errorInfoText.setText(getString(R.string.reg_qr_scan_hint1));
        dlg.setTitle(getString(R.string.reg_hint));
        dlg.setView(layout);
        Window window = dlg.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 1.0f;
        window.setAttributes(lp);
        dlg.show();
    }

    /**
     * Runs validateCode on a worker thread. A result of 1 is tagged with arg1 65282 and with arg2
     * set to the code length, so the handler treats it as an SN login. Every other result is sent
     * with only what set.
     */
    private void checkSnCodeNetwork(Context context, String snCode){
        if (DebugConfig.isDebug()) System.out.println("========checkSNCodeBaseNetwork====??????????????????==>>> ");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                int result = LoginValidator.getInstance().validateCode(context, snCode);
                message.what = result;
                // 用于区分SN登录方式
                if (result == 1){
                    message.arg1 = 0xff00 + 0x02;
                    message.arg2 = snCode.length();
                }
                if (DebugConfig.isDebug()) System.out.println("========checkSNCodeBaseNetwork======>>> "+ result);
                message.setTarget(messageHandler);
                message.sendToTarget();
            }
        }).start();
    }

    /**
     * After the locale changes, the activity finishes and starts again with the same intent, so
     * its layout is rebuilt with the new language's resources.
     */
    public void onClickSwithEngChinese(View view){
        switchLanguage();
        // 重新构建父布局
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    public void onClickRegister(View view){
        startActivity(new Intent(this, RegisterAct.class));
    }

    /**
     * Both fields must be non-empty. The SN code stored under "keySNCode" is sent along with them,
     * or an empty string when none is stored.
     */
    public void onClickLogin(View view){
        String uname = usernameInput.getText().toString();
        String pword = passwordInput.getText().toString();
        String sn = loginPrefs.getString("keySNCode","");
        if (!uname.equals("") && !pword.equals("")){
            // 消息显示
            dialogHelper.showProgress(getString(R.string.reg_hint), getString(R.string.reg_login_info05));
            loginNetwork(uname, pword, sn);
        }else{
            dialogHelper.showHint(getString(R.string.reg_login_err01));
        }
    }

    /**
     * The blocking validateLogin runs off the main thread. On result 1 the message carries arg1
     * 65281 and, in obj, the username then the password, which the handler saves.
     */
    private void loginNetwork(String uname, String pword, String sn){
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                int result = LoginValidator.getInstance().validateLogin(activity, uname, pword, sn);
                String[] info = new String[2];
                message.what = result;
                // info[0] uname, info[1] pwrd
                if (result == 1){
                    info[0] = uname;
                    info[1] = pword;
                    message.arg1 =  0xff00 + 0x01;
                    message.obj = info;
                }
                message.setTarget(messageHandler);
                message.sendToTarget();
            }
        }).start();
    }

    /**
     * Uses its own local dialog rather than the shared field. Confirming finishes the activity and
     * ends the process with System.exit(0); cancel only closes the dialog.
     */
    public void onClickExit(View view) {
        SweetDialog sweetDialog = new SweetDialog(this);
        sweetDialog.setTitle(getString(R.string.exit));
        sweetDialog.setConfirmButton(R.string.ok, new SweetDialog.OnButtonClickListener() {

            @Override
            public void onClick(SweetDialog sweetDialog) {
                LoginAct.this.finish();
                System.exit(0);
            }
        });
        sweetDialog.setCancelButton(R.string.cancel, null);
        sweetDialog.show();
    }

    public void onClickForgetPassword(View view){
        startActivity(new Intent(this, FindPsBackAct.class));
    }

    /**
     * Cancel and confirm actions for showConfirmDialog, which is shown on login results -13 and
     * -14.
     */
    SweetDialog.OnButtonClickListener cancelListener = new SweetDialog.OnButtonClickListener() {
        @Override
        public void onClick(SweetDialog sweetDialog) {
            Toast.makeText(activity, getString(R.string.reg_cancel), Toast.LENGTH_SHORT).show();
            LoginAct.this.sweetDialog.dismiss();
        }
    };

    /**
     * Passes the typed username and password to VerifySNLoginAct, then closes the dialog and this
     * activity.
     */
    SweetDialog.OnButtonClickListener confirmListener = new SweetDialog.OnButtonClickListener() {
        @Override
        public void onClick(SweetDialog sweetDialog) {
            Toast.makeText(activity, getString(R.string.reg_confirm), Toast.LENGTH_SHORT).show();
            String uname = usernameInput.getText().toString();
            String pword = passwordInput.getText().toString();
            Intent intent = new Intent(activity, VerifySNLoginAct.class);
            intent.putExtra("unameForSNVerify", uname);
            intent.putExtra("pwordForSNVerify", pword);
            startActivity(intent);
            // 跳转页面, 并关闭该窗口
            LoginAct.this.sweetDialog.dismiss();
            activity.finish();
        }
    };

    /**
     * Sets the shared sweetDialog's title, text and the two listeners above again on every call
     * before showing it.
     */
    public void showConfirmDialog(String msg){
        sweetDialog.setTitleRes(R.string.reg_hint);
        sweetDialog.setContentText(msg);
        sweetDialog.setCancelButton(R.string.reg_cancel, cancelListener);
        sweetDialog.setConfirmButton(R.string.reg_confirm, confirmListener).show();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Hides the keyboard on a touch outside the focused field; super still receives every
        // event.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (LoginValidator.getInstance().isTouchOutsideEditText(view, event)) {
                LoginValidator.getInstance().hideKeyboard(LoginAct.this, view.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(event);
    }

    private void switchLanguage(){
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();

        // Flips only between Locale.ENGLISH and SIMPLIFIED_CHINESE and records "en" or "zh-cn".
        // Any other current locale is left unchanged and nothing new goes on the editor, though
        // updateConfiguration and showCommitToast still run.
        if (config.locale.equals(Locale.ENGLISH)){
            // 将zh-rcn 设置成本地语言
            config.locale = Locale.SIMPLIFIED_CHINESE;
            prefsEditor.putString("keySwitchEngChi", "zh-cn");
        }
        else if (config.locale.equals(Locale.SIMPLIFIED_CHINESE)){
            config.locale = Locale.ENGLISH;
            prefsEditor.putString("keySwitchEngChi", "en");
        }
        // Applies the locale to this Resources object; onClickSwithEngChinese then restarts the
        // activity so its views reload.
        resources.updateConfiguration(config, dm);
        // 持久化设置
        dialogHelper.showCommitToast(getApplicationContext(), prefsEditor,
                getString(R.string.reg_short_hint003), getString(R.string.reg_short_hint004));
    }

    public void onClickLoginOption(View view){
        toggleLoginMode();
    }

    /**
     * Decides by the current visibility of the username form. If it is hidden, the form is shown
     * and mode 1 is stored; otherwise the QR panel is shown and mode 2 is stored. onCreate reads
     * this mode on the next start.
     */
    private void toggleLoginMode(){
        if (userLoginInfoLayout.getVisibility() == View.GONE){
            qrLoginLayout.setVisibility(View.GONE);
            loginOptionButton.setText(getString(R.string.reg_login_mode2));
            userLoginInfoLayout.setVisibility(View.VISIBLE);
            regAndSwitchLayout.setVisibility(View.VISIBLE);
            // 切换模式1 - 用户名登录
            prefsEditor.putInt("loginMode", 1);
        } else {
            userLoginInfoLayout.setVisibility(View.GONE);
            regAndSwitchLayout.setVisibility(View.GONE);
            loginOptionButton.setText(getString(R.string.reg_login_mode1));
            qrLoginLayout.setVisibility(View.VISIBLE);
            // 切换模式2 - 二维码登录
            prefsEditor.putInt("loginMode", 2);
        }
        // 持久化登录选项
        dialogHelper.showCommitToast(getApplicationContext(), prefsEditor,
                getString(R.string.reg_short_hint008), getString(R.string.reg_short_hint009));
    }

    /**
     * Both login paths end here. The flags go on the shared editor, and after 300 ms on the main
     * thread the next screen is chosen.
     */
    private void navigateAfterLogin(){
        prefsEditor.putString("keyChecked", "true");
        prefsEditor.putString("loginChecked", "true");
        // 持久化配置
        dialogHelper.showCommitToast(getApplicationContext(), prefsEditor,
                getString(R.string.reg_short_hint010), getString(R.string.reg_short_hint011));
        // 根据不同的登录情况, 跳转上下个界面
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 延迟跳转
                DefaultSyncManager dm = DefaultSyncManager.getDefault();
                Intent intent;
                // An empty locked address from DefaultSyncManager leads to the unbound menu.
                // Otherwise the address is resolved through the default Bluetooth adapter and the
                // bound menu opens.
                if (dm.getLockedAddress().equals("")){
                    intent = new Intent(LoginAct.this, UnbindSlideMenuActivity.class);
                    startActivity(intent);
                    finish();
                }else{
                    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                    BluetoothDevice device = adapter.getRemoteDevice(dm.getLockedAddress());
                    if (device != null){
                        // 跳转已配对界面
                        intent = new Intent(LoginAct.this, BindSildeMenuActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        },300);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 注销弹出对话框
        if (sweetDialog != null){
            // Closes the shared dialog so it is not left showing once the activity is destroyed.
            sweetDialog.dismiss();
        }
    }
}
