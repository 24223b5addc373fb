/*
 * Runs a live-view screen that plays an RTSP stream from a connected device, with a video view and
 * a separate audio player thread. On each start it checks the Bluetooth sync link and then the
 * phone's Wi-Fi hotspot, sends the hotspot settings to the device and shows a waiting dialog.
 * GlassLinkManager posts messages to the handler, and message 3 carries the stream path that
 * starts the RtspClient. Decoded YUV frames go to a VideoViewv placed in sphereContainer, while
 * audio chunks wake AudioPlayThread through audioLock and audioReceived. Taps reported by the
 * video view show or hide the models bar, which a lock button can pin, and onStop tears everything
 * down and finishes the activity.
 */
package com.alvivel.camera.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.solvodor.glasssync.DefaultSyncManager;
import cn.solvodor.glasssync.devicemanager.GlassDetect;
import cn.solvodor.glasssync.screen.live.RtspClient;

import com.alvivel.camera.R;
import com.alvivel.camera.glasslink.GlassLinkManager;
import com.alvivel.camera.glasslink.SettingModule;
import com.alvivel.camera.ui.login.config.DebugConfig;
import com.alvivel.camera.ui.login.config.LoginDialogHelper;
import com.alvivel.camera.util.DeviceInfo;
import com.alvivel.camera.util.sweetdialog.SweetDialog;

import java.nio.ByteBuffer;
import java.util.Locale;

import tju.action.YUVGLProgram;
import tju.vpalab.VideoViewv;

/**
 * 直播界面 <br/>
 */
@SuppressLint("Wakelock")
public class CameraLiveActivity extends BaseFragmentActivity
        implements DialogInterface.OnKeyListener, RtspClient.OnRtspClientListener, VideoViewv.MenuControl {

    private final boolean audioEnabled = true;
    /**
     * One size serves audioBuffer, audioData, the AudioTrack buffer and each write. At 8000 Hz
     * mono 16-bit PCM, 320 bytes is 160 samples, or 20 ms of sound.
     */
    private final int bufferSize = 320;
    private final int modeOne = 1, modeTwo = 2;
    /**
     * Shared instance. It gets this activity's handler in onCreate and is released in both onPause
     * and onStop.
     */
    private GlassLinkManager glassLinkManager;

    // Used to show network video.
    private RtspClient rtspClient;

    /**
     * Reads the "login" preferences file. engChiSwitch holds the stored keySwitchEngChi value,
     * which is passed to loginSettings in onCreate and again in onStop.
     */
    private SharedPreferences prefs;
    LoginDialogHelper loginSettings;
    String engChiSwitch;

    private Context context;
    private SurfaceView surfaceView = null;
    private PowerManager.WakeLock wakeLock;

    private ProgressDialog progressDialog = null;
    private AudioTrack audioTrack;
    /**
     * True while no stream is running. Message 3 sets it false and message 2 sets it true. While
     * it is false, onStop sends live command 0 and onFrameState state 0 shows the waiting dialog.
     */
    private boolean ready = true;

    // object member used for audio play.
    private boolean audioReceived = false;
    /**
     * True only when onCreate disconnected a connected A2DP profile, so onDestroy reconnects only
     * what this screen turned off.
     */
    private boolean a2dpDisabled = false;
    /**
     * Guards audioReceived and the wait/notify handshake among onAudioStream, AudioPlayThread and
     * onStop.
     */
    private final Object audioLock = new Object();
    private byte[] audioData = new byte[bufferSize];
    private ByteBuffer audioBuffer = null;
    /**
     * Volatile because the player's while condition reads it outside audioLock, and onStop writes
     * it from another thread.
     */
    private volatile boolean stopped = false;
    /**
     * Read in checkWifiState. It is shown in the hotspot dialog and, on N_MR1 and later, sent to
     * the device as the network name.
     */
    private String hotspotName;

    /* WIFI AP utils */
    private DeviceInfo wifiApUtils;

    private int menuState = 0;
    private float scale = 1;
    // record the trigger times.

    private int touchCount = 0;
    private long firstTouchTime = 0;
    /**
     * Milliseconds between two touch-downs below which onTouchDown counts a double tap.
     */
    private final int doubleTapInterval = 240;
    private long secondTouchTime = 0;
    private long lastUpTime;
    /**
     * Milliseconds from the first touch-down to touch-up below which onTouchUp treats the touch as
     * a tap that toggles the bar.
     */
    private final int longPressTime = 500;
    private final int lockHintThreshold = 20;
    private int lockTapCount = 0;

    /**
     * Created while the activity's fields are set up, so it uses the main looper and its cases can
     * touch views and dialogs directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.i("CameraLiveActivity", "[ mHandler ] handle Message " + msg.what);

            switch (msg.what) {

                // Message 3 carries the stream path in obj, and a null path is ignored.
                case 3:
                    String path = (String) msg.obj;
                    if (path != null) {
                        // Cleared before start so that onStop sends the stop command to the device
                        // even if the stream fails early.
                        ready = false;
                        rtspClient.start(path);
                        // The shared audio buffer is handed to the client only after start. It is
                        // non-null whenever audioEnabled is true.
                        if (audioBuffer != null)
                            rtspClient.setAudioDataBuf(audioBuffer);
                    }
                    break;

                case 1:
                    showErrorDialog(getString(R.string.live_wifi_disconnect));
                    break;

                // The device reported the end of the stream, so ready goes back to true and onStop
                // will not send another stop command.
                case 2:
                    showErrorDialog(getString(R.string.live_device_finished));
                    ready = true;
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Fires once on the "glass_wifi_ap_changed" broadcast, then shows the loading dialog and sends
     * live command 0 through the link manager.
     */
    private BroadcastReceiver wifiApReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("glass_wifi_ap_changed")) {
                unregisterReceiver(wifiApReceiver);
                // Nulled after unregistering so that onDestroy skips a second unregister, which
                // would throw IllegalArgumentException.
                wifiApReceiver = null;

                showProgress(getString(R.string.live_loading));
                glassLinkManager.sendLiveCommand(0);
            }
        }
    };

    /* Is VideoView has add to ViewGroup */
    private boolean viewAdded = false;
    private boolean portrait = true;

    private RelativeLayout.LayoutParams videoLayoutParams;


    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        loginSettings = new LoginDialogHelper(this);
        prefs = getSharedPreferences("login", MODE_PRIVATE);
        engChiSwitch = prefs.getString("keySwitchEngChi", "");
        // The stored language string is passed to loginSettings before the layout is inflated.
        loginSettings.setLanguage(engChiSwitch);
        Locale locale = getResources().getConfiguration().locale;
        if (DebugConfig.isDebug()){
            System.out.println("=======CameraLiveActivity====onCreate============>>> "+engChiSwitch);
            System.out.println("=======CameraLiveActivity========================>>> "+locale.toString());
        }

        context = this;
        setContentView(R.layout.camera_live_land);
        surfaceView = findViewById(R.id.surface_view);
        maxFlingVelocity = ViewConfiguration.get(this).getMaximumFlingVelocity();


        // audioEnabled is always true, so the 320-byte audioBuffer is always allocated here, before the
        // client or the player thread can use it.
        if (audioEnabled) {
            /* Allocate buffer from direct memory. */
            audioBuffer = ByteBuffer.allocateDirect(bufferSize);
        }

        // The listener receives frame, size, audio and failure callbacks, and onStop clears it
        // before close.
        rtspClient = new RtspClient(this);
        rtspClient.setListener(this);

        glassLinkManager = GlassLinkManager.getInstance(getApplicationContext());

        progressDialog = new ProgressDialog(this);
        // Not cancelable by touch, so the only way out is the back key, which onKey turns into
        // cancel and finish.
        progressDialog.setCancelable(false);
        progressDialog.setOnKeyListener(this);

        glassLinkManager.setHandler(handler);

        // The thread's constructor builds audioTrack on this thread, so audioTrack is set before
        // start returns, and the loop then waits for onAudioStream.
        new AudioPlayThread().start();

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // SCREEN_BRIGHT with ACQUIRE_CAUSES_WAKEUP turns the screen on and keeps it bright. It is
        // acquired with no timeout and released in onDestroy.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                "bright");
        wakeLock.acquire();

        /* Register wifi ap state change receiver */
        wifiApUtils = DeviceInfo.getInstance(getApplicationContext());
        IntentFilter intentFilter = new IntentFilter("glass_wifi_ap_changed");
        // From API 33 a runtime receiver must state whether it is exported. RECEIVER_NOT_EXPORTED
        // keeps out broadcasts from other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(wifiApReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(wifiApReceiver, intentFilter);


        /* Disable bluetooth a2dp */
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A2DP is turned off only when Bluetooth is on and the profile is connected. The flag
        // records this so onDestroy restores it.
        if (adapter.isEnabled()) {
            int a2dpState = adapter.getProfileConnectionState(BluetoothProfile.A2DP);
            if (a2dpState == BluetoothProfile.STATE_CONNECTED) {
                GlassDetect.getInstance(getApplicationContext()).set_a2dp_disconnect();
                a2dpDisabled = true;
                Toast.makeText(this, R.string.turn_off_bluetooth_a2dp, Toast.LENGTH_SHORT).show();
            }
        }

        // 适配屏幕大小
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Half sizes go to VideoViewv and are doubled for the layout. For example, 1080x1920 gives
        // 540x960, and the layout gets 1080x1920 again. An odd width such as 1081 ends up as 1080.
        int scrWidth = dm.widthPixels / 2;
        int scrHeight = dm.heightPixels / 2;

        sphereContainer = findViewById(R.id.sphere);
        // Built with ORIENTATION_DOWN here, while onConfigurationChanged rebuilds it with
        // ORIENTATION_UP.
        videoView = new VideoViewv(this, 960, 960, YUVGLProgram.ORIENTATION_DOWN, scrWidth, scrHeight);
        videoView.setOutSideMenuControl(this);

        // Kept for later, because the view is attached only on the first frame or on a
        // configuration change.
        videoLayoutParams = new RelativeLayout.LayoutParams(scrWidth * 2, scrHeight * 2);
        videoLayoutParams.setMargins(0, 0, 0, 0);

        modelsBar = findViewById(R.id.models_bar);
        lockButton = findViewById(R.id.bt_lock);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Every error dialog ends the screen. Its only button cancels and finishes, and the back key
     * does the same through onKey.
     */
    private void showErrorDialog(String errorMsg) {
        final SweetDialog dialog = new SweetDialog(this);
        dialog.setOnKeyListener(this);
        dialog.setTitleText(errorMsg);
        dialog.setConfirmButton(R.string.live_cancle,
                new SweetDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(SweetDialog sweetAlertDialog) {
                        dialog.cancel();
                        finish();
                    }
                }).show();
    }

    /**
     * Reuses the one dialog: it hides the dialog if shown, sets the new text, then shows it again.
     */
    private void showProgress(String msg) {
        if (progressDialog.isShowing()) {
            progressDialog.hide();
        }

        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    /**
     * False when no default sync manager exists or the sync link is not connected.
     */
    private boolean checkBluetoothConnected() {
        DefaultSyncManager mManager = DefaultSyncManager.getDefault();

        if (mManager == null || !DefaultSyncManager.isConnect()) {
            Log.e("CameraLiveActivity", "Bluetooth unconnect : mManager " + mManager);
            return false;
        }

        return true;
    }

    private void checkWifiState() {
        hotspotName = DeviceInfo.hotspotName(this);

        // If WIFI AP is disabled, show a dialog to confirm enabling it.
        Log.i("CameraLiveActivity",
                "checkWifiState :: mWifiAPUtils.getWifiAPState = " + wifiApUtils.getWifiApState());
        // Any hotspot state other than enabled, including enabling or failed, leads to the confirm
        // dialog.
        if (wifiApUtils.getWifiApState() != DeviceInfo.WIFI_AP_STATE_ENABLED) {
            SweetDialog dialog = new SweetDialog(this);
            dialog.setTitleText(R.string.turn_wifi_ap_on);
            dialog.setContentText(R.string.live_wifi_ap_hint);
            dialog.setOnKeyListener(this);
            dialog.setCancelButton(R.string.cancel, new SweetDialog.OnButtonClickListener() {

                @Override
                public void onClick(SweetDialog dialog) {
                    dialog.cancel();

                    finish();
                }
            });

            dialog.setConfirmButton(R.string.ok, new SweetDialog.OnButtonClickListener() {

                @Override
                public void onClick(SweetDialog dialog) {
                    dialog.dismiss();
                    // On N_MR1 and later the hotspot is not switched on here. The user sees the
                    // hotspot name and is sent to system Settings, and cancelling finishes the
                    // screen.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                        View hotspotView = LayoutInflater.from(context).inflate(R.layout.oreo_text, null);
                        TextView wifiName = hotspotView.findViewById(R.id.wifissid);
                        TextView hotspot = hotspotView.findViewById(R.id.hotspot_name);

                        wifiName.setText(hotspotName);
                        hotspot.setText(hotspotName);

                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(context.getString(R.string.app_name));
                        builder.setNegativeButton(R.string.cancel_wifi, new android.content.DialogInterface.OnClickListener() {
                            public void onClick(android.content.DialogInterface dialog, int which) {
                                finish();
                                overridePendingTransition(R.anim.live_left_in, R.anim.live_out_right);
                            }
                        });
                        builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
                            public void onClick(android.content.DialogInterface dialog, int which) {
                                startActivity(new Intent(Settings.ACTION_SETTINGS));
                            }
                        });
                        builder.setView(hotspotView);
                        AlertDialog alertDialog = builder.show();
                        alertDialog.setCanceledOnTouchOutside(false);
                    } else {
                        // Below N_MR1 the hotspot is enabled with no password. On success the
                        // screen waits for the device, and on failure it shows an error that
                        // finishes.
                        if (wifiApUtils.enableWifiAp(DeviceInfo.WifiCipher.WIFICIPHER_NOPASS)) {
                            showProgress(getString(R.string.waiting_for_glass_connect));
                        } else {
                            showErrorDialog(getString(R.string.turn_wifi_ap_on_failed));
                        }
                    }

                }
            }).show();
        } else {
            // Send WIFIConfig to Glass
            String wifiName = wifiApUtils.getApSsid(this);
            String password = wifiApUtils.getApPassword(this);
            int cipher = wifiApUtils.getApCipherType(this);

            // On N_MR1 and later only the hotspot name is sent, with an empty password and cipher
            // 0. Older versions send the SSID, password and cipher read from the hotspot settings.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                SettingModule.getInstance(getApplicationContext()).sendWifiConfig(hotspotName, "", 0);
            } else {
                SettingModule.getInstance(getApplicationContext()).sendWifiConfig(wifiName, password, cipher);
            }

            // Show progress dialog
            showProgress(getString(R.string.waiting_for_glass_connect));
        }
    }

    /**
     * The checks run on every start, and each branch ends in a dialog that either waits or
     * finishes.
     */
    public void onStart() {
        super.onStart();
        if (checkBluetoothConnected()) {
            checkWifiState();
        } else {
            showErrorDialog(getString(R.string.bluetooth_error));
        }
    }

    @Override
    public void onPause() {
        Log.i("CameraLiveActivity", "onPause");
        super.onPause();
        // Released here and again in onStop, so pausing alone already drops the link manager's
        // resources.
        glassLinkManager.release();
    }

    @Override
    public void onStop() {
        Log.i("CameraLiveActivity", "onStop");
        // A stream was started and not ended by the device, so live command 0 is sent before the
        // link manager is released.
        if (!ready)
            glassLinkManager.sendLiveCommand(0);

        glassLinkManager.release();

        // The listener is cleared before close so that no callback reaches the activity while it
        // is being torn down.
        rtspClient.setListener(null);
        rtspClient.close();

        progressDialog.dismiss();

        if (audioTrack != null) {
            Log.i("CameraLiveActivity", "release Audio Track");
            // stopped is set before the track is released so the player loop ends at its next
            // check. It is set again below, where a waiting player is also woken.
            stopped = true;
            audioTrack.release();
        }

        super.onStop();

        loginSettings.setLanguage(engChiSwitch);
        if (DebugConfig.isDebug())
            System.out.println("=======CameraLiveActivity====onStop===============>>> "+engChiSwitch);

        // Leaving the screen always ends the activity, so it is never restarted from this
        // instance.
        finish();

        // The player thread may be waiting for audio that will not come now, so it is woken.
        synchronized (audioLock) {
            stopped = true;
            audioLock.notify();
        }
    }

    @Override
    protected void onDestroy() {
        Log.i("CameraLiveActivity", "onDestroy");
        super.onDestroy();
        progressDialog = null;
        // Pairs with the acquire in onCreate.
        wakeLock.release();

        /* Enable bluetooth a2dp */
        if (true == a2dpDisabled) {
            GlassDetect.getInstance(getApplicationContext()).set_a2dp_connect();
        }

        // Still non-null only if the broadcast never arrived, because the receiver unregisters
        // itself when it fires.
        if (null != wifiApReceiver)
            unregisterReceiver(wifiApReceiver);
    }

    /**
     * Dispatches by view id. The cancel button returns RESULT_CANCELED before finishing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.bt_rotate:
                // rotate is called only when the static rotating flag is false.
                if (!VideoViewv.rotating)
                    videoView.rotate();
                break;
            case R.id.bt_sphere:
                if (!videoView.enterModel6())
                    videoView.enterModel6();
                break;
            // Each mode button first calls its enterModel method, and when that returns false it
            // calls the matching toggle instead.
            case R.id.bt_cylinder:
                if (!videoView.enterModel7())
                    videoView.toggleSFUD();
                break;
            case R.id.bt_bowl:
                if (!videoView.enterModel4())
                    videoView.toggleBowlUD();
                break;
            case R.id.bt_1r:
                if (!videoView.enterModel8())
                    videoView.toggleOCUD();
                break;
            case R.id.bt_2r:
                if (!videoView.enterModel2())
                    videoView.toggle2UD();
                break;
            case R.id.bt_4r:
                if (!videoView.enterModel3())
                    videoView.toggle4UD();
                break;
            case R.id.bt_lock:
                toggleLock();
                // Pressing the lock button restarts the count of locked taps.
                lockTapCount = 0;
                break;
        }
    }

    /**
     * Only VISIBLE and GONE are handled, so an INVISIBLE bar stays as it is. modelsBarVisible
     * mirrors the result.
     */
    private void toggleModelsBar() {

        if (modelsBar.getVisibility() == View.VISIBLE) {
            modelsBar.setVisibility(View.GONE);
            modelsBar.setAnimation(AnimationUtils.loadAnimation(this, R.anim.m_right_out));
            modelsBarVisible = false;
        } else if (modelsBar.getVisibility() == View.GONE) {
            modelsBar.setVisibility(View.VISIBLE);
            modelsBar.setAnimation(AnimationUtils.loadAnimation(this, R.anim.m_right_in));
            modelsBarVisible = true;
        }
    }

    /**
     * Locking changes only the icon and text. Unlocking also toggles the bar, so a bar that was
     * pinned visible gets hidden.
     */
    private void toggleLock() {
        if (!modelsLocked) {
            modelsLocked = true;
            Drawable drawable = getResources().getDrawable(R.drawable.lock);
            lockButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            lockButton.setText(R.string.models_unlock);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.unlock);
            lockButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            lockButton.setText(R.string.models_lock);
            modelsLocked = false;

            toggleModelsBar();
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        Log.i("CameraLiveActivity", "[ onVideoSizeChanged ] width = " + width + " height = "
                + height);
        ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
        lp.width = width;
        lp.height = height;
        surfaceView.setLayoutParams(lp);
        surfaceView.requestLayout();
    }

    @Override
    public void onStreamDown() {
        showErrorDialog(getString(R.string.live_stream_down));
    }

    @Override
    public void onYUVStreamDown(byte[] Y, byte[] U, byte[] V) {
        // The frame is pushed before the view is attached, so the first frame is ready when the
        // view first draws.
        videoView.updateFrame(Y, U, V); // 更新YUV, 刷新buffer
        if (!viewAdded) {
            // The view is added on the first decoded frame, or when the phone turns, so the
            // container stays empty until then. viewAdded keeps it from being added twice, which
            // would throw because a view can have only one parent.
            sphereContainer.addView(videoView, videoLayoutParams);
            viewAdded = true;
        }
    }

    @Override
    public void onStreamDisconnect() {
        showErrorDialog(getString(R.string.live_network_disconnect));
    }

    /**
     * Only signals. The samples themselves are in audioBuffer, which was handed to the client in
     * handler case 3.
     */
    @Override
    public void onAudioStream() {
        synchronized (audioLock) {
            audioReceived = true;
            audioLock.notify();
        }
    }

    @Override
    public void onFrameState(int state) {
        switch (state) {
            case 0:
                if (!ready)
                    showProgress(getString(R.string.live_wait_network_data));
                break;
            case 1:
                progressDialog.dismiss();
                break;
            case 2:
                onStreamDisconnect();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                dialog.cancel();
                finish();
                break;
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Other orientation values leave portrait unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            portrait = false;
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            portrait = true;
        }
        super.onConfigurationChanged(newConfig);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int scrWidth = dm.widthPixels / 2;
        int scrHeight = dm.heightPixels / 2;

        // removeView does nothing when the view was never attached. The new view is attached at
        // once, so later frames go to it through the replaced field.
        sphereContainer.removeView(videoView);
        videoView = new VideoViewv(this, 960, 960, YUVGLProgram.ORIENTATION_UP, scrWidth, scrHeight);
        videoView.setOutSideMenuControl(this);

        videoLayoutParams = new RelativeLayout.LayoutParams(scrWidth * 2, scrHeight * 2);
        videoLayoutParams.setMargins(0, 0, 0, 0);

        sphereContainer.addView(videoView, videoLayoutParams);
        viewAdded = true;
        videoView.setLP(portrait);
    }

    /**
     * Process the single tap or double tap actions
     */
    @Override
    public void onTouchDown() {
        // For example, touch-downs at 1000 and 1150 ms are 150 ms apart, under 240, so it is a
        // double tap: menuState becomes 24 and the counters reset. Touch-downs at 1000 and 1400 ms
        // are 400 ms apart, so the second becomes a new first tap with firstTouchTime 1400,
        // touchCount 1 and menuState 1.
        touchCount += 1;
        System.out.println("............debug:MenuBar: actionDownMenuProcess(): mCount= " + touchCount);
        if (1 == touchCount) {
            firstTouchTime = System.currentTimeMillis();
        } else if (2 == touchCount) {
            secondTouchTime = System.currentTimeMillis();
            System.out.println("............debug:MenuBar: actionDownMenuProcess(): (secTouch - firTouch)= "
                    + (secondTouchTime - firstTouchTime));
            if ((secondTouchTime - firstTouchTime) < doubleTapInterval) {
                menuState = 24;
                touchCount = 0;
                firstTouchTime = 0;
            } else {
                firstTouchTime = secondTouchTime;
                touchCount = 1;
                menuState = 1;
            }
            secondTouchTime = 0;
        }
    }

    @Override
    public void onTouchUp() {
        System.out.println("............debug:MenuBar: actionUpMenuProcess(): mModelsBarLock= " + modelsLocked);
        // Touch-down at 1000 ms and touch-up at 1300 ms gives delta 300, under 500, so the bar
        // toggles. After a double tap firstTouchTime is 0, so delta is the full clock value and
        // that touch-up toggles nothing.
        if (!modelsLocked) {
            /* If lock is disabled */
            lastUpTime = System.currentTimeMillis();
            long delta = lastUpTime - firstTouchTime;
            System.out.println("............debug:MenuBar: actionUpMenuProcess(): delta= " + delta);
            if (delta < longPressTime) {
                toggleModelsBar();
                lockTapCount = 0;
            }
        } else {
            /* If lock is enabled */
            if (modelsBar.getVisibility() == View.GONE)
                modelsBar.setVisibility(View.VISIBLE);
            // After more than 20 taps while locked, show a hint
            lockTapCount++;
            if (lockTapCount > lockHintThreshold) {
                Toast.makeText(this, R.string.models_lock_hint, Toast.LENGTH_SHORT).show();
                lockTapCount = 0;
            }
        }
    }

    /**
     * Plays each 320-byte chunk signalled through audioLock. The constructor runs on the creating
     * thread and builds an 8000 Hz mono 16-bit streaming track.
     */
    class AudioPlayThread extends Thread {
        public AudioPlayThread() {
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000,
                    AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    bufferSize, AudioTrack.MODE_STREAM);
        }

        @Override
        public void run() {
            super.run();

            // Each pass plays at most one chunk. The flag set by onAudioStream is consumed under
            // audioLock, and the loop sleeps in wait until the next notify, unless onStop has
            // already set stopped. The flag is checked again after waking, so a wakeup with no new
            // data plays nothing.
            while (!stopped) {
                synchronized (audioLock) {
                    Log.i("CameraLiveActivity", "mReveivedAudioData = " + audioReceived);
                    if (audioReceived) {
                        Log.i("CameraLiveActivity", "Play Audio ....");

                        try {
                            if (audioBuffer.hasArray()) {
                                audioData = audioBuffer.array();
                                // The track is started and stopped once per chunk, right after the
                                // chunk is written.
                                audioTrack.write(audioData, 0, bufferSize);
                                audioTrack.play();
                                audioTrack.stop();
                            }
                        } catch (Exception e) {
                            Log.e("CameraLiveActivity", "Failed to write image", e);
                        }
                        // Cleared even after an exception, so a failed chunk is dropped and the
                        // loop waits for the next one.
                        audioReceived = false;
                    } else if (!stopped) {
                        try {
                            audioLock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * modelsLocked decides which branch onTouchUp takes, and toggleLock flips it.
     */
    private boolean modelsBarVisible = false, modelsLocked = false;
    private int maxFlingVelocity;
    private LinearLayout modelsBar;
    private TextView lockButton;
    private VideoViewv videoView;
    private RelativeLayout sphereContainer;
}
