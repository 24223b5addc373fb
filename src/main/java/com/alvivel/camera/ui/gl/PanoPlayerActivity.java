/*
 * Plays a panoramic video in a full-screen activity. It builds a PanoViewWrapper on a
 * GLSurfaceView from the path, name and saved position kept by LoginDialogHelper. Every touch goes
 * to the renderer and is also sorted into taps, double taps, pinches and directional drags for the
 * NativeFisheye engine. The control bar calls back into play, seek, next/previous, projection and
 * orientation switching. A background thread fills the playlist from MediaStore, and other worker
 * threads post to Handlers so that views are changed on the UI thread.
 */
package com.alvivel.camera.ui.gl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import com.jzfish.NativeFisheye;
import com.mc.models.settings.ModelSettings;
import com.alvivel.camera.R;
import com.alvivel.camera.ui.extra3.tools.FileSizeUtils;
import com.alvivel.camera.ui.login.config.DebugConfig;
import com.alvivel.camera.ui.login.config.LoginDialogHelper;
import com.alvivel.camera.ui.multimedia.MediaData;
import com.alvivel.camera.ui.multimedia.MultiMediaService;
import com.alvivel.camera.upload.PanoUploadTask;
import com.alvivel.camera.ui.render.PanoRenderer;
import com.alvivel.camera.wxapi.WxApiManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 全景视频播放界面. <br/>
 * 
 * 该类包含: <br/>
 * 1.视频播放控制器 2.触摸事件处理<br/>
 */
public class PanoPlayerActivity extends Activity implements View.OnTouchListener,
		VideoController.PlaybackListener, VideoControlBar.PlaybackCallback {

	/**
	 * Tag for the log line written when the MediaStore query in loadVideoList finds no videos.
	 */
	private final String logTag = "PanoPlayerActivity";

	/**
	 * Set to this in onCreate and used for dialogs, preferences, animations and upload tasks.
	 */
	private Context appContext;
	LoginDialogHelper alertHelper;
	/**
	 * Preferences file "login"; the shown code only reads the language key from it.
	 */
	private SharedPreferences loginPrefs;
	/**
	 * Read once in onCreate from key keySwitchEngChi (default empty) and applied to alertHelper
	 * again in openViewExt.
	 */
	String languageSetting;

	/**
	 * Its visibility stands in for "controls shown": toggleControls and the locked ACTION_UP
	 * branch both test it.
	 */
	private LinearLayout progressBar;
	private LinearLayout modelBar;
	private VideoControlBar controlsPanel;
	private PanoViewWrapper panoView;
	private Space topSpacer;
	private Space bottomSpacer;
	private RelativeLayout titleBar;
	private TextView titleText;

	/**
	 * touchMode after a tap that starts a new double-tap count, and while two fingers are down:
	 * ACTION_POINTER_DOWN sets pinchState, and the pinch branch in onTouch checks for it.
	 */
	private final int singleTapState = 1;
	/**
	 * Pinch mode; while it is set, ACTION_MOVE sends a zoom ratio instead of a drag direction.
	 */
	private final int pinchState = 2;
	/**
	 * Example: downs at 1000 ms and 1150 ms are 150 ms apart, so they count as a double tap; downs
	 * at 1000 ms and 1400 ms do not.
	 */
	private final int doubleTapIntervalMs = 240; // 双击判定时间间隔(ms)

	@SuppressWarnings("static-access")
	private NativeFisheye fisheyeEngine = null;
	/**
	 * Passed as-is to the engine: 0 idle, 1 single tap, 2 pinch, 11 to 14 drag directions, 24
	 * double tap, following the inline labels in onTouch.
	 */
	private int touchMode = 0;

	/**
	 * Obtained lazily on the first event of a gesture and recycled on ACTION_UP or
	 * ACTION_POINTER_UP, so each gesture starts with fresh velocity data.
	 */
	private VelocityTracker velocityTracker;
	/**
	 * Upper bound passed to computeCurrentVelocity so fling speeds sent to the engine stay within
	 * the platform limit.
	 */
	private int maxFlingVelocity;
	/**
	 * Moved to the current point after each drag event, so dx and dy in onTouch are per-event
	 * deltas rather than distances from the first touch.
	 */
	private float touchStartX;
	private float touchStartY;

	/**
	 * Time of the first tap of a possible double tap; ACTION_UP also measures tap length from it,
	 * and it is set to 0 after a double tap.
	 */
	private long firstTapTime = 0;
	/**
	 * Counts single-finger downs toward a double tap; it is reset to 0 after a double tap or to 1
	 * when the gap was too long.
	 */
	private int tapCount = 0;
	private long secondTapTime = 0;

	/**
	 * Pointer id taken on ACTION_DOWN; velocities are read for this pointer.
	 */
	private int activePointerId;
	/**
	 * Updated on every pinch move, so each ratio compares against the previous event rather than
	 * the start of the pinch.
	 */
	private float lastPinchDistance;
	/**
	 * Incremental zoom factor; reset to 1.0 whenever a finger lifts.
	 */
	private float pinchRatio = 1.0f;

	/**
	 * Synchronized because the loader thread appends to it while UI callbacks read it.
	 */
	private List<MediaData> mediaList = Collections.synchronizedList(new ArrayList<MediaData>());
	/**
	 * Volatile because the loader thread writes the current video's position here and the UI
	 * thread reads it in playNext and playPrevious.
	 */
	private volatile int mediaIndex = 0;

	private boolean modelPanelShown;
	private long releaseTime = 0;
	private final int rotateWindowMs = 500;
	/**
	 * On ACTION_UP in landscape, the controls toggle only if less than 500 ms passed since
	 * firstTapTime, e.g. a down at 1000 ms and an up at 1300 ms.
	 */
	private final int holdWindowMs = 500; // 单击判定时间阈值(ms)

	// 锁定全景视图变换,或者,解锁
	boolean modelsLocked = false;
	// 锁定或解锁工具条
	boolean barLocked = false;
	// 工具条是否将要隐藏
	boolean barHideScheduled = false;

	/**
	 * While the view is locked, each finger release counts; on the 21st release the lock hint
	 * toast appears and the count restarts.
	 */
	private final int lockTapLimit = 20;
	private int lockTapCount = 0;
	private TextView lockButton;
	private TextView lockBarButton;

	private int pendingState = 0;

	/**
	 * Sent by the showLockBar timer thread and handled by lockHandler.
	 */
	private final int MSG_HIDE_LOCK_BAR = 900;

	/**
	 * The two outcomes of the loading poll in showWaitingAnimation: rendering started, or 15
	 * seconds passed without it.
	 */
	private final int MSG_WAIT_HINT1 = 901;
	private final int MSG_WAIT_HINT2 = 902;

	/**
	 * messageHandler calls dismiss on it before handling any message.
	 */
	private PopupWindow progressPopup;

	/**
	 * The path and name are read from LoginDialogHelper in initPlayer and replaced by playNext and
	 * playPrevious; the path is what gets uploaded.
	 */
	private String currentVideoUrl = null;
	private String currentVideoPath = null;
	private String currentVideoName = null;

	private ImageView waitingImage;

	// 微信分享

	private WxApiManager wechatApi;
	/**
	 * pushScreenshotToServer returns false when this is null.
	 */
	private File screenshotFile;
	private ImageView thumbnailView;
	private Bitmap thumbnailBitmap;
	/**
	 * Returned by getSelectedFileName.
	 */
	private String selectedFileName;
	private boolean hasPendingShare = false;

	/**
	 * Values work out to 499 here, 599, 498, 598, 497 and 496, so each code used by messageHandler
	 * is distinct from the 500-range upload codes.
	 */
	private final int MSG_SHARE_HINT2 = 599 - 100;
	private final int MSG_SHARE_HINT1 = 599;
	private final int MSG_SHARE_HINT3 = 598 - 100;
	private final int MSG_SHARE_HINT4 = 598;

	private final int MSG_FILE_NOT_FOUND = 597 - 100;
	private final int MSG_UPLOAD_FAILED = 596 - 100;

	/**
	 * 500 and 502 make messageHandler start an upload; 501 and 401 go to thumbnailHandler; 402
	 * shows a share toast.
	 */
	private final int MSG_PUSH_VIDEO = 500;
	private final int MSG_SET_THUMBNAIL = 501;
	private final int MSG_PUSH_SCREENSHOT = 502;
	private final int MSG_SHARED_HINT_TOAST = 401;
	private final int MSG_SHARED_HINT = 402;

	/**
	 * With BYTES_PER_MB = 1048576, a 36,700,160-byte file is exactly 35.0 MB and still passes the
	 * <= check.
	 */
	private final float MAX_VIDEO_MB = 35.0f;
	private final float MAX_SCREENSHOT_MB = 8.0f; // 截图文件最大尺寸(MB)
	/**
	 * 2^20, so sizes are in mebibytes.
	 */
	private final float BYTES_PER_MB= 1048576.0f;
	
	/**
	 * Created during field initialisation, so it runs on the thread that built the activity. Each
	 * message first dismisses progressPopup and then shows the matching hint, or starts an upload.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			PanoPlayerActivity.this.progressPopup.dismiss();
			switch (msg.what) {
			case -1:
				alertHelper.showHint(getString(R.string.reg_login_err03));
				break;
			case MSG_PUSH_VIDEO:
				// pushVideoToServer can already have shown a size hint before returning false, so
				// a rejected size shows that hint and then this generic failure hint.
				if (!pushVideoToServer()) {
					alertHelper.showHint(getString(R.string.video_file_upload_fail_hint1));
				}
				break;
			case MSG_PUSH_SCREENSHOT:
				if (!pushScreenshotToServer()) {
					alertHelper.showHint(getString(R.string.pic_file_upload_fail_hint1));
				}
				break;

			case MSG_UPLOAD_FAILED:
				alertHelper.showHint(getString(R.string.video_file_upload_fail_hint1));
				break;

			case MSG_FILE_NOT_FOUND:
				alertHelper.showHint(getString(R.string.video_file_not_found_hint1));
				break;
				
			case MSG_SHARED_HINT:
				Toast.makeText(PanoPlayerActivity.this,
						getString(R.string.shared_video_hint4),
						Toast.LENGTH_SHORT).show();
				break;
			case MSG_SHARE_HINT1:
				Toast.makeText(PanoPlayerActivity.this,
						getString(R.string.shared_video_hint1),
						Toast.LENGTH_SHORT).show();
				break;

			case MSG_SHARE_HINT2:
				Toast.makeText(PanoPlayerActivity.this,
						getString(R.string.shared_video_hint2),
						Toast.LENGTH_SHORT).show();
				break;

			// Codes with no case here, such as MSG_SHARE_HINT3, only dismiss the popup.
			default:
				break;
			}
		}
	};

	/*
	 * 设置缩略图, 或提示分享信息
	 */
	@SuppressLint("HandlerLeak")
	private Handler thumbnailHandler = new Handler() {
		// MSG_SET_THUMBNAIL puts thumbnailBitmap into thumbnailView, or falls back to a share
		// toast when either is null.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case MSG_SHARED_HINT_TOAST:
				Toast.makeText(PanoPlayerActivity.this,
						getString(R.string.shared_video_hint2),
						Toast.LENGTH_SHORT).show();
				break;
			case MSG_SET_THUMBNAIL:
				if (thumbnailView == null || thumbnailBitmap == null) {
					Toast.makeText(PanoPlayerActivity.this,
							getString(R.string.shared_video_hint2),
							Toast.LENGTH_SHORT).show();
					return;
				}
				thumbnailView.setImageBitmap(thumbnailBitmap);
				break;
			}
		}
	};
	
	/*
	 * 设置锁定工具条定时隐藏
	 */
	@SuppressLint("HandlerLeak")
	private Handler lockHandler = new Handler() {
		// Hides the lock-bar button when the five-second timer from showLockBar fires.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_HIDE_LOCK_BAR:
				if (lockBarButton.getVisibility() == View.VISIBLE) {
					lockBarButton.setVisibility(View.GONE);
				}
				// Cleared even if the button was already hidden, so the next showLockBar can start
				// a new timer.
				barHideScheduled = false;
				break;
			}
		}
	};
	/*
	 * 显示视频加载时的等待动画效果,和提示信息
	 */
	@SuppressLint("HandlerLeak")
	private Handler waitingHandler = new Handler() {
		// Any message stops and hides the spinner first; the code then picks which hint toast to
		// show.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (waitingImage != null) {
				if (waitingImage.getVisibility() == View.VISIBLE) {
					waitingImage.setVisibility(View.GONE);
				}
				waitingImage.clearAnimation();
			}

			switch (msg.what) {
			case MSG_WAIT_HINT1:
				Toast.makeText(PanoPlayerActivity.this,
						getString(R.string.video_waiting_hint1), Toast.LENGTH_SHORT).show();
				break;

			case MSG_WAIT_HINT2:
				Toast.makeText(PanoPlayerActivity.this,
						getString(R.string.video_waiting_hint2), Toast.LENGTH_SHORT).show();
				break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle icicle) {

		super.onCreate(icicle);

		// 去掉信息栏
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		// Keeps the screen awake while the video plays and hides the status bar.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		appContext = this;
		alertHelper = new LoginDialogHelper(this);
		loginPrefs = getSharedPreferences("login", MODE_PRIVATE);

		// An empty default means no language preference has been stored.
		this.languageSetting = this.loginPrefs.getString("keySwitchEngChi", "");
		this.alertHelper.setLanguage(this.languageSetting);

		modelPanelShown = false;

		boolean landscape = true;

		switch (getResources().getConfiguration().orientation) {

		case Configuration.ORIENTATION_PORTRAIT:

			landscape = false;

			// Portrait layout: the lock button is hidden and the expand icon asks to go landscape.
			setContentView(R.layout.player_activity_layout);

			ImageView v_ext = (ImageView) findViewById(R.id.video_view_ext);
			v_ext.setImageResource(R.drawable.ext);

			lockButton = (TextView) findViewById(R.id.bt_lock);
			lockButton.setVisibility(View.GONE);

			break;

		case Configuration.ORIENTATION_LANDSCAPE:

			// Landscape layout: the lock button stays visible and the icon shows restore, which
			// returns to portrait.
			setContentView(R.layout.player_activity_layout_land);

			ImageView v_res = (ImageView) findViewById(R.id.video_view_ext);
			v_res.setImageResource(R.drawable.restore);

			lockButton = (TextView) findViewById(R.id.bt_lock);

			break;

		default:
			break;
		}

		// Stays hidden until toggleControls hides the controls or showLockBar runs.
		lockBarButton = (TextView) findViewById(R.id.bt_lock_bar);
		lockBarButton.setVisibility(View.GONE);

		// Runs on its own thread, so mediaList may still be empty while the first video starts;
		// playNext checks the size before indexing.
		loadVideoList();

		// Must exist before any touch arrives, because every onTouch branch calls into it.
		fisheyeEngine = new NativeFisheye(this);

		maxFlingVelocity = ViewConfiguration.get(this).getMaximumFlingVelocity();

		DisplayMetrics dm = PanoPlayerActivity.this.getResources()
				.getDisplayMetrics();
		// Portrait gives the video two thirds of the screen height, e.g. 1920 * 2 / 3 = 1280 px;
		// the multiplication happens before the integer division.
		if (landscape)
			initPlayer(dm.widthPixels, dm.heightPixels); // landscape
		else
			initPlayer(dm.widthPixels, dm.heightPixels * 2 / 3); // portrait
	}

	/*
	 * 初始化播放控制器
	 */
	private void initPlayer(int width, int height) {
		// Looks up the bars, reads the current video and its resume position from
		// LoginDialogHelper, builds the pano view, wires listeners and starts the loading spinner.
		progressBar = (LinearLayout) findViewById(R.id.player_tbar_progress);
		modelBar = (LinearLayout) findViewById(R.id.player_tbar_model);

		// Control bar built around the progress layout; it calls back into this activity through
		// PlaybackCallback.
		controlsPanel = new VideoControlBar(progressBar, this);

		titleBar = (RelativeLayout) findViewById(R.id.layout_titlebar05);
		titleText = (TextView) findViewById(R.id.bar05_title);

		topSpacer = (Space) findViewById(R.id.spacer_up);
		bottomSpacer = (Space) findViewById(R.id.spacer_down);

		// The current video is read from LoginDialogHelper, which playNext and playPrevious update
		// through savePlayList.
		currentVideoPath = LoginDialogHelper.getVPath(PanoPlayerActivity.this);
		currentVideoUrl = LoginDialogHelper.getVUrl(PanoPlayerActivity.this);
		currentVideoName = LoginDialogHelper.getVName(PanoPlayerActivity.this);

		// Cleared so a new player instance can save its position again in openViewExt.
		completed = false;

		int lastPlayPosition = LoginDialogHelper
				.getCurrPlayPosition(appContext);
		System.out.println("===========xxx==========================>>>PlayPos= "
				+ lastPlayPosition);
		int startPosition = 0;
		// A negative stored position is clamped to 0, e.g. -1 starts from the beginning.
		if (lastPlayPosition < 0) {
			startPosition = 0;
		} else {
			startPosition = lastPlayPosition;
		}
		// Clears the stored position right after reading it, so a resume point is used once.
		LoginDialogHelper.resetCurrPlayPosition(appContext);

		GLSurfaceView surface = (GLSurfaceView) findViewById(R.id.surface_view);

		// Creates the view for ModelSettings.mode and attaches the GL surface. It then loads the
		// video at the given size and start position, with PlayerState.PREPARED passed as the
		// state.
		panoView = PanoViewWrapper.create(this, ModelSettings.mode)
				.setSurfaceView(surface)
				.setSource(currentVideoPath, width, height, startPosition, PlayerState.PREPARED);
		
		surface.setOnTouchListener(this);

		// Only when the view exists does the controller report frames, preparation and completion
		// back to this activity.
		if (panoView != null) {
			panoView.getController().setPlaybackListener(this);
		}

		// The bar starts in the playing state because playback begins at startPosition.
		controlsPanel.setPlaying(true);

		controlsPanel.setListener(this);

		titleText.setText(currentVideoName);

		wechatApi = WxApiManager.getInstance(PanoPlayerActivity.this);

		ImageView share = (ImageView) findViewById(R.id.share_current);

		// The share icon only opens an informational dialog; its confirm button has no listener,
		// so it simply closes the dialog.
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						appContext, AlertDialog.THEME_HOLO_LIGHT);
				LayoutInflater inflater = LayoutInflater.from(appContext);
				View view = inflater.inflate(R.layout.specialsharelayout, null);
				TextView shareTextView = (TextView) view
						.findViewById(R.id.special);
				shareTextView.setText(R.string.share_dialog_content);
				alertDialogBuilder.setView(view);
				alertDialogBuilder.setPositiveButton(
						R.string.share_dialog_confirm, null);
				AlertDialog dialog = alertDialogBuilder.create();
				dialog.show();

			}
		});

		// Toggles barLocked. While it is true, landscape taps show the lock-bar button instead of
		// toggling the controls.
		lockBarButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (barLocked == false) {
					barLocked = true;
					Drawable drawableTop = getResources().getDrawable(
							R.drawable.lock_full);
					lockBarButton.setCompoundDrawablesWithIntrinsicBounds(null,
							drawableTop, null, null); // 设置顶部图标
					lockBarButton.setText(R.string.screen_bar_unlock);
				} else {
					barLocked = false;
					Drawable drawableTop = getResources().getDrawable(
							R.drawable.unlock_full);
					lockBarButton.setCompoundDrawablesWithIntrinsicBounds(null,
							drawableTop, null, null); // 设置顶部图标
					lockBarButton.setText(R.string.screen_bar_lock);
				}
			}
		});

		// 清除先前播放位置
		LoginDialogHelper.resetCurrPlayPosition(PanoPlayerActivity.this);
		// 初始化等待动画
		showWaitingAnimation();

	}

	/**
	 * Routes clicks by view id; each projection button passes its mode number straight to
	 * setProjection.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.bt_rotate:
			if (panoView != null) {
				panoView.toggleAutoSpin();
			}
			break;

		// Projection codes 1, 2, 3, 7, 6 and 5 go unchanged to panoView.setProjection.
		case R.id.bt_bowl:
			setProjection(1);
			break;

		case R.id.bt_4r:
			setProjection(2);
			break;

		case R.id.bt_2r:
			setProjection(3);
			break;

		case R.id.bt_cylinder:
			setProjection(7);
			break;

		case R.id.bt_1r:
			setProjection(6);
			break;
		// Starts the lock-tap count over whenever the lock state changes.
		case R.id.bt_lock:
			toggleLock();
			lockTapCount = 0;
			break;
		case R.id.bt_spherical:
			setProjection(5);
			break;
		}
	}

	/**
	 * Does nothing when the pano view could not be created.
	 */
	private void setProjection(final int mode) {
		if (panoView != null) {
			panoView.setProjection(mode);
		}
	}

	/*
	 * 
	 * 此处,调用相关函数,处理触摸事件.<1>把触摸点的坐标值传入全景视图的触摸处理函数中; <2>根据触摸类型,调用Fisheye引擎的对应函数.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent me) {

		// The renderer sees every raw event first; the rest of the method works out the gesture
		// type for the fisheye engine.
		if (panoView != null) {
			panoView.getRenderer().handleTouch(me);
		}

		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		// Each event is added so that ACTION_MOVE can compute velocities for this pointer.
		velocityTracker.addMovement(me);

		final float x = me.getX();
		final float y = me.getY();

		// Masking removes the pointer index so that pointer-down and pointer-up events match their
		// cases.
		int actionCode = me.getAction() & MotionEvent.ACTION_MASK;

		switch (actionCode) {

		case MotionEvent.ACTION_DOWN:
			activePointerId = me.getPointerId(0);
			touchStartX = x;
			touchStartY = y;
  
			// 记录开始触摸点的坐标
            fisheyeEngine.getCoords(touchStartX, touchStartY);
            
			// Example of the count: the first down records firstTapTime; a second down within 240
			// ms sends mode 24 and resets the counters; a later second down becomes a new first
			// tap.
			if (1 == me.getPointerCount()) {
				tapCount += 1;

				if (1 == tapCount) { // single tap
					firstTapTime = System.currentTimeMillis();
				}

				else if (2 == tapCount) { // double tap

					// After a double tap, firstTapTime is 0, so the following ACTION_UP sees a
					// huge time window and does not toggle the controls.
					secondTapTime = System.currentTimeMillis();

					// 判断是否是双击
					if ((secondTapTime - firstTapTime) < doubleTapIntervalMs) {
						touchMode = 24;// DOUBLE_TAP_DOWN;

						fisheyeEngine.getTouchTypeAndRatio(touchMode, pinchRatio);
						tapCount = 0;
						firstTapTime = 0l;
					}
					// 间隔过长, 作为新的第一次点击
					else {
						// A late second tap becomes the first tap of a new pair, with the count
						// held at 1.
						firstTapTime = secondTapTime;
						tapCount = 1;
						touchMode = singleTapState;
					}
					secondTapTime = 0l;
				}
			}

			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			// The distance at the moment the second finger lands is the base for the first pinch
			// ratio.
			lastPinchDistance = pinchDistance(me);
			touchMode = pinchState;
			break;

		case MotionEvent.ACTION_MOVE:

			if (touchMode == pinchState) {
				float pinchDistance = pinchDistance(me);
				// Example: a distance going from 200 px to 220 px gives 1.1, and 220 becomes the
				// new base.
				pinchRatio = pinchDistance / lastPinchDistance;
				lastPinchDistance = pinchDistance;
				// 获取捏合事件的Fisheye引擎处理函数及其参数

				fisheyeEngine.getTouchTypeAndRatio(touchMode, pinchRatio);
			} else {
				// dy is flipped so that upward finger movement is positive, since screen y grows
				// downward.
				final float dx = x - touchStartX;
				final float dy = touchStartY - y;

				// The angle is in degrees, from -180 to 180, with 0 pointing right and 90 pointing
				// up.
				double displacementAngle = 180.0 * Math.atan2(dy, dx) / Math.PI;

				// The circle is split into four 90-degree sectors. dx=10, dy=10 gives 45 degrees
				// and counts as up (11); dx=-5, dy=0 gives 180 and counts as left (13).
				if (displacementAngle >= -45.0 && displacementAngle < 45.0) {
					touchMode = 14;// "MOVE_RIGHT";
				} else if (displacementAngle >= 45.0 && displacementAngle < 135.0) {
					touchMode = 11;// "MOVE_UP";
				} else if (displacementAngle >= -135.0 && displacementAngle < -45.0) {
					touchMode = 12;// "MOVE_DOWN";
				} else if ((displacementAngle >= 135.0 && displacementAngle <= 180.0) || (displacementAngle >= -180.0 && displacementAngle < -135.0)) {
					touchMode = 13;// "MOVE_LEFT";
				}

				// Movement under 2 px on both axes is treated as no drag and overrides the
				// direction.
				if (Math.abs(dx) < 2.0 && Math.abs(dy) < 2.0) {
					touchMode = 0; // 微小移动
				}

				// Units of 1 give velocities in pixels per millisecond, capped at
				// maxFlingVelocity.
				velocityTracker.computeCurrentVelocity(1, maxFlingVelocity);
				final float vX = velocityTracker.getXVelocity(activePointerId);
				final float vY = velocityTracker.getYVelocity(activePointerId);

				// 根据触摸坐标和速度,调用Fisheye引擎触摸事件处理函数
				fisheyeEngine.getTouchcoor(touchMode, dx, dy, vX, vY,touchStartX, touchStartY); 


				// Resets the reference point so that the next move reports only its own delta.
				touchStartX = x;
				touchStartY = y;
			}
			break;

		case MotionEvent.ACTION_UP:

			// 释放视图
			if (true == PanoRenderer.releaseOnTouchUp) {
				// The renderer gets a release call only when the static
				// PanoRenderer.releaseOnTouchUp flag is set.
				if (panoView != null) {
					panoView.getRenderer().onTouchReleased();
				}
			}

			// Unlocked: a short touch in landscape toggles the controls, or shows the lock bar
			// when the bar is locked. Locked: the code only restores the bars and counts releases.
			if (!modelsLocked) {

				releaseTime = System.currentTimeMillis();
				// Measured from firstTapTime, not from the latest down, so a second tap that came
				// too late for a double tap is timed from its own down.
				long timeWindow = releaseTime - firstTapTime;

				// 横屏模式才切换控制条显示

				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					if (timeWindow < holdWindowMs) {
						if (barLocked == false) {
							this.toggleControls();
						} else {
							showLockBar();
						}
						lockTapCount = 0;
					}
				}
			} else {
				// While locked, a release brings back hidden progress and title bars but never
				// hides them.
				if (progressBar.getVisibility() == View.GONE) {
					progressBar.setVisibility(View.VISIBLE);
					titleBar.setVisibility(View.VISIBLE);
				}

				lockTapCount++;
				if (lockTapCount > lockTapLimit) {
					Toast.makeText(this, R.string.models_lock_hint,
							Toast.LENGTH_SHORT).show();
					lockTapCount = 0;
				}
			}

			// Sends the idle state and a neutral ratio so the engine stops any drag or zoom.
			touchMode = 0;
			pinchRatio = 1.0f;

			fisheyeEngine.getTouchTypeAndRatio(touchMode, pinchRatio);

			if (velocityTracker != null) {
				velocityTracker.clear();
				velocityTracker.recycle();
				velocityTracker = null;
			}
			break;

		case MotionEvent.ACTION_POINTER_UP:
			// Lifting one of two fingers ends the pinch and recycles the tracker; the next event
			// obtains a new one.
			touchMode = 0;
			pinchRatio = 1.0f;

			fisheyeEngine.getTouchTypeAndRatio(touchMode, pinchRatio);

			if (velocityTracker != null) {
				velocityTracker.clear();
				velocityTracker.recycle();
				velocityTracker = null;
			}
			break;
		}

		// Consumes every event so that the surface keeps receiving the rest of the gesture.
		return true;
	}

	/*
	 * To calculate the two-finger spreading distance.
	 */
	private float pinchDistance(MotionEvent me) {
		// Distance between pointer indices 0 and 1, e.g. offsets of 3 and 4 px give 5 px; it is
		// only called from the pinch paths.
		float x = me.getX(1) - me.getX(0);
		float y = me.getY(1) - me.getY(0);
		return (float) Math.sqrt(x * x + y * y);
	}

	@Override
	protected void onPause() {
		// Pauses the pano view together with the activity; onResume resumes it.
		super.onPause();
		if (panoView != null) {
			panoView.pause();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		if (panoView != null) {
			panoView.resume();
		}

	}

	@Override
	protected void onDestroy() {

		// Releases the pano view's resources when the activity is destroyed.
		super.onDestroy();
		if (panoView != null) {
			panoView.release();
		}
	}

	private void loadVideoList() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {

				// The LIKE pattern keeps rows whose file path contains IGlass/Video anywhere.
				String select = "_data like ?";// key word
				String[] selectArgs = { "%IGlass/Video%" };
				String[] projection = { MediaStore.Video.Media._ID,
						MediaStore.Video.Media.DATA };

				// Names are sorted descending, so mediaIndex + 1 in playNext is the next name
				// going down that order.
				String orderby = MediaStore.Video.Media.DISPLAY_NAME + " desc";// 按名称降序排列
				Cursor c = getContentResolver().query(
						MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
						projection, select, selectArgs, orderby);

				// With no cursor or no rows, mediaList stays empty and mediaIndex stays 0.
				if (c == null || c.getCount() == 0) {
					Log.i(logTag, "-------no video found in IGlass/Video/.");
					if (c != null) {
						c.close();
					}
					return;
				}

				while (c.moveToNext()) {

					int columnIndex = c
							.getColumnIndex(MediaStore.Video.Media._ID);
					int id = c.getInt(columnIndex);
					// Builds the content URI from the row id; it is stored as filePath.
					String contentUrl = "content://media/external/video/media/"
							+ id;

					String path = c.getString(c
							.getColumnIndex(MediaStore.Video.Media.DATA));
					// Takes the text after the last slash; a path without one is kept whole, since
					// lastIndexOf returns -1.
					String title = path.substring(
							path.lastIndexOf("/") + 1, path.length());

					if (path.equals(LoginDialogHelper
							.getVPath(appContext))) {

						// The cursor position matches the list index because this is the only code
						// that adds to mediaList, and it adds rows in cursor order.
						mediaIndex = c.getPosition();
					}

					MediaData data = new MediaData();
					// fileName holds the file name and filePath holds the content URI.
					// playNext and playPrevious rebuild the playable path as VIDEO_DIR plus that name.
					data.fileName = title;
					data.filePath = contentUrl;
					data.setState(1);
					mediaList.add(data);
				}
				c.close();
			}
		});
		t.start();
	}

	@Override
	public void play() {
		// Toggles between playing and paused by the user, and restarts after completion; any other
		// state is ignored.
		if (panoView.getPlayerState().getState() == PlayerState.PLAYING) {
			panoView.getController().pauseByUser();
			controlsPanel.setPlaying(false);
		} else if (panoView.getPlayerState().getState() == PlayerState.PAUSED_BY_USER) {
			panoView.getController().play();
			controlsPanel.setPlaying(true);
		} else if (panoView.getPlayerState().getState() == PlayerState.COMPLETE) {
			panoView.restart();
			controlsPanel.setPlaying(true);
		}
	}

	@Override
	public void seekTo(int msec) {
		if (panoView != null) {
			panoView.getController().seekTo(msec);
		}
	}

	@Override
	public void playNext() {

		// Playback stops at the last entry and shows a hint instead of wrapping around. playPrevious
		// does the same at index 0.
		if (mediaIndex < mediaList.size() - 1) {
			mediaIndex++;
			currentVideoName = mediaList.get(mediaIndex)
					.getFileName();
			currentVideoPath = MultiMediaService.VIDEO_DIR + currentVideoName;

			// Stores the new path, content URI and name through LoginDialogHelper, the same helper
			// initPlayer reads the current video from.
			LoginDialogHelper.savePlayList(appContext,
					currentVideoPath, mediaList.get(mediaIndex)
					.getFilePath(), currentVideoName);

			if (panoView != null) {
				// Forward uses play while playPrevious uses replay, both with the rebuilt file
				// path parsed as a Uri.
				panoView.play(Uri.parse(currentVideoPath));
				titleText.setText(currentVideoName);
			}

			if (controlsPanel != null) {
				controlsPanel.setPlaying(true);
			}
		} else {
			// At the last entry, a custom toast layout shows the end-of-list hint.
			LayoutInflater layout = getLayoutInflater();
			View myToastView = layout.inflate(R.layout.toast_custom_01,
					(ViewGroup) findViewById(R.id.aToast));

			LoginDialogHelper
					.showTextToast(
							PanoPlayerActivity.this,
							myToastView,
							R.id.toastTv,
							getString(R.string.video_play_hint1));
		}

	}

	@Override
	public void playPrevious() {
		// At index 0 the index does not move, and the start-of-list hint is shown.
		if (mediaIndex != 0) {
			mediaIndex--;
			currentVideoName = mediaList.get(mediaIndex)
					.getFileName();
			currentVideoPath = MultiMediaService.VIDEO_DIR + currentVideoName;

			LoginDialogHelper.savePlayList(appContext,
					currentVideoPath, mediaList.get(mediaIndex)
					.getFilePath(), currentVideoName);

			if (panoView != null) {
				// Only the view's title is updated here; the control bar is set to playing whether
				// or not the view exists.
				panoView.replay(Uri.parse(currentVideoPath));
				titleText.setText(currentVideoName);
			}

			controlsPanel.setPlaying(true);
		} else {
			LayoutInflater layout = getLayoutInflater();
			View myToastView = layout.inflate(R.layout.toast_custom_01,
					(ViewGroup) findViewById(R.id.aToast));
			LoginDialogHelper.showTextToast(
					PanoPlayerActivity.this, myToastView, R.id.toastTv,
					getString(R.string.video_play_hint2));
		}

	}

	@Override
	public int getDuration() {
		// Reports 0 when the view was never created.
		return panoView != null ? panoView.getController().getDuration() : 0;
	}

	@Override
	public int getCurrentPosition() {
		// This returns 0 when either panoView or its controller is missing, so the position
		// saved is then 0.
		return (panoView != null && panoView.getController() != null) ? panoView
				.getController().getCurrentPosition() : 0;
	}

	@Override
	public void onFrame() {
		// Called for each rendered frame so that the control bar can refresh its progress.
		controlsPanel.scheduleUpdate();
	}

	@Override
	public void onPrepared(int duration) {
		// The duration from the prepared player sets the progress range.
		controlsPanel.updateProgress(duration);
	}

	/**
	 * Set by onComplete and cleared in initPlayer; it keeps openViewExt from saving a resume point
	 * after the video has ended.
	 */
	private boolean completed;

	@Override
	public void onComplete() {
		// Clears any stored resume point, so the next player instance starts at 0.
		controlsPanel.setPlaying(false);
		completed = true;
		//清除是否有未完毕的播放位置
		LoginDialogHelper.resetCurrPlayPosition(appContext);
		System.out
				.println("=======PanoPlayerActivity===================>>>complete... ");
	}

	/*
	 * 保存播放位置,然后切换屏幕方向.
	 */
	@Override
	public void openViewExt() {
		// Requests the other orientation and hides or shows the portrait spacers. Unless playback
		// has completed, it saves the current position for the next initPlayer to resume from.
		alertHelper.setLanguage(languageSetting);
		if (DebugConfig.isDebug()){
			System.out.println("=======PanoPlayerActivity===================>>> "
					+ languageSetting);
		}
		

		int orientation = getResources().getConfiguration().orientation;

		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			topSpacer.setVisibility(View.GONE);
			bottomSpacer.setVisibility(View.GONE);
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			topSpacer.setVisibility(View.VISIBLE);
			bottomSpacer.setVisibility(View.VISIBLE);
		}

		// The position is saved after the orientation request, while this player still exists.
		if (!completed) {
			saveCurrentPlayPosition();
		}

	}

	private void saveCurrentPlayPosition() {
		// getCurrentPosition returns 0 when there is no view or controller, so 0 is saved then.
		int currentPosition = getCurrentPosition();
		LoginDialogHelper.saveCurrPlayPosition(appContext,currentPosition);

	}

	/*
	 * 显示或隐藏播放控制条
	 */
	public void toggleControls() {

		// Hiding the controls shows the lock-bar button and starts its five-second hide timer;
		// showing them hides that button.
		if (progressBar.getVisibility() == View.VISIBLE) {
			progressBar.setVisibility(View.GONE);
			titleBar.setVisibility(View.GONE);
			lockBarButton.setVisibility(View.VISIBLE);
			showLockBar();
		} else if (progressBar.getVisibility() == View.GONE) {
			progressBar.setVisibility(View.VISIBLE);
			titleBar.setVisibility(View.VISIBLE);
			lockBarButton.setVisibility(View.GONE);
		}

		// If the projection panel was open, openModels toggles it; the flag is then forced back to
		// true so the panel still counts as open for the next toggle.
		if (modelPanelShown) {
			openModels();
			modelPanelShown = true;
		}
	}

	/*
	 * 显示或隐藏投影模式选择栏
	 */
	@Override
	public void openModels() {
		// Shows or hides the projection bar with a slide animation, keeping modelPanelShown and
		// the bar's selected state in step with it.
		if (modelBar.getVisibility() == View.VISIBLE) {
			modelBar.setVisibility(View.GONE);
			Animation slideRightOutAnimation = AnimationUtils.loadAnimation(
					PanoPlayerActivity.this, R.anim.m_right_out);
			modelBar.setAnimation(slideRightOutAnimation);
			controlsPanel.setModelsSelected(true);
			modelPanelShown = false;
		} else if (modelBar.getVisibility() == View.GONE) {
			modelBar.setVisibility(View.VISIBLE);
			Animation slideRightInAnimation = AnimationUtils.loadAnimation(
					PanoPlayerActivity.this, R.anim.m_right_in);
			modelBar.setAnimation(slideRightInAnimation);
			controlsPanel.setModelsSelected(false);
			modelPanelShown = true;
		}

	}

	/**
	 * Back arrow in the title bar; it closes the activity without setting a result.
	 */
	public void onClickTitleBack(View view) {
		finish();
	}

	/*
	 * "锁定"或者"解锁"
	 */
	private void toggleLock() {
		// Locking only swaps the icon and text. Unlocking also calls openModels, which toggles the
		// projection bar.
		if (modelsLocked == false) {
			modelsLocked = true;
			Drawable drawableTop = getResources().getDrawable(
					R.drawable.lock);
			lockButton.setCompoundDrawablesWithIntrinsicBounds(null,
					drawableTop, null, null); // 设置顶部图标
			lockButton.setText(R.string.models_unlock);
		} else {
			Drawable drawableTop = getResources().getDrawable(
					R.drawable.unlock);
			lockButton.setCompoundDrawablesWithIntrinsicBounds(null,
					drawableTop, null, null); // 设置顶部图标
			lockButton.setText(R.string.models_lock);
			modelsLocked = false;
			// The flag is cleared before openModels runs, so the next release is handled as
			// unlocked.
			openModels();
		}
	}


	/**
	 * Shows a toast saying the share target is not supported; the title and description are not
	 * used.
	 */
	public void onShareUnsupported(String title, String description) {
		Toast.makeText(this, R.string.wechat_not_support_hint1, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Returns the field as it is, which can be null.
	 */
	public String getSelectedFileName() {
		return selectedFileName;
	}
	
	private boolean pushVideoToServer() {

		// True means an upload task was started, not that the upload finished.
		boolean isUploadTaskOK = false;

		try {
			File videoFile = null;

			videoFile = new File(currentVideoPath);

			if (videoFile == null) {
				alertHelper.showHint(getString(R.string.video_file_not_found_hint1));
				return isUploadTaskOK;
			}

			
			// Bytes divided by 1048576 give MB; e.g. 10,485,760 bytes is 10.0 MB.
			long fileSizeInBytes = FileSizeUtils.getFileSize(videoFile);
			float fileSizeInMb = fileSizeInBytes / BYTES_PER_MB;
			System.out.println("==============pushVideoToRemoteServer===========>>>fileSize= "
							+ fileSizeInMb);

			// The upload window is above 0.1 MB and at most 35 MB. 10 MB uploads, 40 MB shows the
			// too-large hint, and 0.05 MB shows the too-small hint.
			if (0.1f < fileSizeInMb && fileSizeInMb <= MAX_VIDEO_MB) {

				PanoUploadTask panoUploadTask = new PanoUploadTask(appContext);
				panoUploadTask.execute(videoFile);

				isUploadTaskOK = true;

			} else if (MAX_VIDEO_MB < fileSizeInMb) {
				alertHelper.showHint(getString(R.string.video_file_size_hint1));
				return isUploadTaskOK;
			} else if ((0.0f <= fileSizeInMb) && (fileSizeInMb <= 0.1f)) {
				// 0 MB through 0.1 MB is rejected as too small; only a negative or NaN size falls
				// to the last branch.
				alertHelper.showHint(getString(R.string.video_file_size_hint2));
				return isUploadTaskOK;
			} else {
				alertHelper.showHint(getString(R.string.video_file_size_hint3));
				return isUploadTaskOK;
			}

		} catch (NullPointerException e) {
			// Any exception is printed and reported as false, and the handler then shows the
			// generic failure hint.
			e.printStackTrace();
			isUploadTaskOK = false;
		} catch (Exception e) {
			e.printStackTrace();
			isUploadTaskOK = false;
		}

		return isUploadTaskOK;
	}
	
	

	private boolean pushScreenshotToServer() {
		boolean isUploadTaskOK = false;

		try {
			// A missing screenshot returns false without a hint here; the caller's failure hint is
			// what the user sees.
			if (screenshotFile == null) {
				return isUploadTaskOK;
			}
			if (screenshotFile == null) {
				alertHelper.showHint(getString(R.string.video_file_not_found_hint1));
				return isUploadTaskOK;
			}

			long fileSizeInBytes=FileSizeUtils.getFileSize(screenshotFile);
			float fileSizeInMb=fileSizeInBytes / BYTES_PER_MB;
			System.out
					.println("============pushScreenshotOfVideoToRemoteServer=========>>>fileSize= "
							+ fileSizeInMb);

			// Same rules as the video upload but capped at 8 MB, e.g. 8,388,608 bytes is exactly
			// 8.0 MB and is accepted.
			if ( 0.1f < fileSizeInMb && fileSizeInMb <= MAX_SCREENSHOT_MB){

				PanoUploadTask panoUploadTask = new PanoUploadTask(appContext);
				panoUploadTask.execute(screenshotFile);
				isUploadTaskOK = true;

			} else if (MAX_SCREENSHOT_MB < fileSizeInMb) {

				alertHelper.showHint(getString(R.string.video_file_size_hint1_1));
				return isUploadTaskOK;
			} else if ((0.0f <= fileSizeInMb) && (fileSizeInMb <= 0.1f)) {
				alertHelper.showHint(getString(R.string.video_file_size_hint2));
				return isUploadTaskOK;
			} else {
				alertHelper.showHint(getString(R.string.video_file_size_hint3));
				return isUploadTaskOK;
			}

		} catch (NullPointerException e) {
			e.printStackTrace();
			isUploadTaskOK = false;
		} catch (Exception e) {
			e.printStackTrace();
			isUploadTaskOK = false;
		}

		return isUploadTaskOK;
	}

	/*
	 * 设置本地视图控制条定时隐藏
	 */
	private void showLockBar() {
		// The button is shown at once; the flag below lets only one hide timer run at a time.
		lockBarButton.setVisibility(View.VISIBLE);

		// A call made while a timer is pending does not extend it, so the bar hides five seconds
		// after the first call.
		if (!barHideScheduled) {
			barHideScheduled = true;
			Thread lockThread = new Thread(new Runnable() {
				public void run() {
					try {
						// The sleep runs on a worker thread; the hide is posted to lockHandler so
						// that the view changes on the UI thread.
						Thread.sleep(5000L);

					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Sent even if the sleep was interrupted, so the bar still hides, just
					// earlier.
					lockHandler.sendEmptyMessage(MSG_HIDE_LOCK_BAR);
				}
			});
			lockThread.start();
		}

	}

	/*
	 * 显示视频加载等待动画图标
	 */
	private void showWaitingAnimation() {

		// Starts the spinner if the layout has one, then polls on a worker thread until rendering
		// starts or time runs out.
		waitingImage = (ImageView) findViewById(R.id.waiting_image);
		if (waitingImage != null) {
			if (waitingImage.getVisibility() == View.GONE) {
				waitingImage.setVisibility(View.VISIBLE);
			}
			Animation animation = AnimationUtils.loadAnimation(appContext,
					R.anim.imgloading);
			// A linear interpolator gives the loading animation a steady speed.
			animation.setInterpolator(new LinearInterpolator());
			waitingImage.startAnimation(animation);
		}

		// Checks once per second. If rendering starts at the third check, hint 1 is sent then; if
		// it never starts, hint 2 is sent at the 15th check, about 15 seconds in.
		Thread waitingThread = new Thread(new Runnable() {
			public void run() {
				int count = 0;
				while (true) {
					count++;
					try {
						Thread.sleep(1000L);
						// Read from the worker thread; an exception from this call is caught and
						// ends the polling.
						if (panoView.getController().isRenderStarted()) {
							waitingHandler.sendEmptyMessage(MSG_WAIT_HINT1);
							break;
						} else if (count == 15) {
							// The timeout hint also stops the spinner, because waitingHandler
							// clears it for every message.
							waitingHandler.sendEmptyMessage(MSG_WAIT_HINT2);
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
						break;
					}
				}
			}
		});
		waitingThread.start();

	}
}
