/*
 * Plays locally stored panoramic recordings against a time ruler: the user moves the ScalePanel to
 * a moment, and the activity loads the item that covers or follows it. When the media service
 * binds, a SessionLoadTask builds the start-sorted item list for the calendar's day, plus a border
 * item from the previous day that runs past midnight. An IndexBuildTask groups the local items
 * into dateGroups keyed by compact day. The ruler handler, control-bar callbacks, completion and
 * date dialogs all read and rewrite the shared calendar, sessionItems, currentIndex,
 * currentDateKey and currentSessionId, while loadSession also writes two of them from its
 * background thread. Before a rotation, openViewExt copies the playback state into
 * PlaybackSession, and the next instance puts it back once the service reconnects.
 */
package com.alvivel.camera.ui.extra3.album;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mc.models.settings.ModelSettings;
import com.alvivel.camera.R;
import com.alvivel.camera.ui.render.PanoRenderer;
import com.alvivel.camera.ui.gl.PanoViewWrapper;
import com.alvivel.camera.ui.gl.VideoController;
import com.alvivel.camera.ui.gl.PlayerState;
import com.alvivel.camera.ui.gl.VideoControlBar;
import com.alvivel.camera.ui.login.config.DebugConfig;
import com.alvivel.camera.ui.login.config.LoginDialogHelper;
import com.alvivel.camera.ui.extra3.tools.FileSizeUtils;
import com.alvivel.camera.ui.extra3.tools.UriPathUtils;
import com.alvivel.camera.ui.multimedia.MediaData;
import com.alvivel.camera.ui.multimedia.MultiMediaService;
import com.alvivel.camera.upload.SyncUploadTask;
import com.alvivel.camera.wxapi.WxApiManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SyncAndPlayOnCamActivity extends Activity implements View.OnTouchListener, ScalePanel.ValueChangeListener,
		VideoController.PlaybackListener, VideoControlBar.PlaybackCallback {
	private static HashMap<String, ArrayList<AlbumItemInfo>> sessionCache = new HashMap<>();
	private final String TAG = SyncAndPlayOnCamActivity.class.getSimpleName();
	/**
	 * Two single-pointer ACTION_DOWN events closer together than this many milliseconds count as a
	 * double tap in onTouch, which resets the tap state so the following ACTION_UP does not toggle
	 * the controls.
	 */
	private final int doubleTapMillis = 240;
	private long lastTapTime = 0;
	private int tapCount = 0;
	private long secondTapTime = 0;
	private Context context;
	private ScalePanel scalePanel;
	private ImageView videoViewExt, loopButton;
	private TextView dateText, currentTimeText;
	private LinearLayout progressBar, modelsBar;
	private RelativeLayout titleBar;
	private ImageView previewView;
	private String currentUrl;
	private TextView playHintText;
	private ArrayList<MediaData> pendingMedia = new ArrayList<MediaData>();
	private ArrayList<MediaData> mediaData;
	private int remotePosNum = 0;
	private boolean autoHide= true;
	/**
	 * handleTap toggles the controls only when ACTION_UP comes within this many milliseconds of
	 * lastTapTime.
	 */
	private final int tapTimeoutMillis = 500;
	private final int swipeTimeoutMillis = 500;
	/**
	 * Day groups keyed by compact day (yyyy-MM-dd with the dashes removed).
	 * IndexBuildTask.onIndexBuilt replaces the whole map. Code that navigates clones a group's
	 * list before assigning it to sessionItems, so a later sessionItems.clear() leaves the group
	 * intact.
	 */
	private HashMap<String, AlbumGroup> dateGroups;
	private PopupWindow popupWindow;
	/**
	 * Upload size bands in megabytes, derived from bytes / BYTES_PER_MB. For example, 20971520
	 * bytes / 1048576 = 20.0 MB, which lies inside the video band (above 0.10, at most 35). A
	 * picture of that size exceeds MAX_PIC_MB.
	 */
	private final float MAX_VIDEO_MB = 35.00f;
	private final float MAX_PIC_MB = 8.00f;
	private final float BYTES_PER_MB = 1024 * 1024.0f;
	LoginDialogHelper loginHelper;
	private Boolean pendingFlag = false;
	/**
	 * Items of the day on the ruler, sorted by start, with currentIndex pointing into them.
	 * Depending on the path, the list is replaced by a clone from dateGroups, by the list
	 * loadSession builds, or by PlaybackSession.items.
	 */
	private ArrayList<AlbumItemInfo> sessionItems = new ArrayList<AlbumItemInfo>();
	private ArrayList<AlbumItemInfo> playlistItems = new ArrayList<AlbumItemInfo>();
	/**
	 * Last item of the previous day when it runs past midnight. onPreExecute sets it to null
	 * before each load, and onSessionLoaded hands it to the ScalePanel afterwards.
	 */
	private AlbumItemInfo borderItem;
	private boolean hasBorder = false;
	/**
	 * currentDateKey is the compact key of the day on the ruler. currentSessionId is the day token
	 * of the playing item's file name, or "" when nothing has been chosen. When the two differ,
	 * the playing item started on another day.
	 */
	private String currentDateKey = "";
	private String currentSessionId = "";
	/**
	 * When true, seekToCurrentTime neither stops the player nor picks an item, so a rotation
	 * restore or a ruler-driven date change keeps the current playback and index.
	 */
	private boolean restorePending = false;
	private AlbumItemInfo currentItem;
	/**
	 * Per-day counts of local files for the date list dialog, keyed yyyy-MM-dd and filled together
	 * with dateKeys.
	 */
	private HashMap<String, Integer> dateCountMap = new HashMap<>();
	GLSurfaceView surfaceView;
	private PanoViewWrapper panoView;
	private int currentIndex;
	/**
	 * While locked, taps leave the controls visible and count toward the lock hint instead of
	 * toggling them.
	 */
	boolean isLocked = false;
	/**
	 * Set by the hide thread and cleared when its message is handled. While it is true,
	 * showLockBarTemporarily starts no further thread.
	 */
	boolean hideScheduled= false;
	/**
	 * Once the locked-tap counter passes this value, that is on the 21st tap, a hint toast appears
	 * and the counter starts again.
	 */
	private final int maxLockHints = 20;
	private int lockTapCount = 0;
	private int touchCounter = 0;
	private Calendar calendar;
	private Handler timeHandler;
	/**
	 * Ruler time in milliseconds recorded by timeHandler message 2. Message 3 positions the panel
	 * relative to this base.
	 */
	long sessionStartMillis;
	private final int hideLockBarWhat = 900;
	private SharedPreferences prefs;
	String language;
	private Toast hintToast;
	private MultiMediaService.MediaBinder mediaBinder;
	private ServiceLink serviceLink;
	private int orientation;
	private AlbumAdapter albumAdapter;
	private VideoControlBar controlBar;
	private TextView lockBarButton;
	boolean lockBarLocked;
	private TextView lockButton;
	private WxApiManager wxApi;
	private String videoUrl = null;
	private String remoteVideoPath = null;
	private boolean shareEnabled = false;
	/**
	 * what codes that uploadHandler and previewHandler switch on. Each value must stay distinct
	 * within its handler.
	 */
	private final int msgErrorHint2 = 499;
	private final int msgErrorHint1 = 599;
	private final int msgVideoShared = 495;
	private final int msgNotFoundHint = 498;
	private final int msgSizeError = 598;
	private final int msgFileNotFound = 497;
	private final int msgUploadFail = 496;
	private final int msgUploadVideo = 500;
	private final int msgPreviewShow = 501;
	private final int msgUploadPic = 502;
	private final int msgPreviewError = 401;
	private File shareFile;
	private Bitmap previewBitmap;
	private boolean modelsShown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clearing FLAG_FORCE_NOT_FULLSCREEN first lets the FLAG_FULLSCREEN added next take
		// effect.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 设置屏幕为全屏状态并且屏幕常亮状态
		this.context = this;
		loginHelper = new LoginDialogHelper(this);
		prefs = getSharedPreferences("login", MODE_PRIVATE); // 私有数据
		// The stored language is handed to the login helper here, and again in openViewExt before
		// the orientation change.
		language = prefs.getString("keySwitchEngChi", "");
		loginHelper.setLanguage(language);
		modelsShown = false;
		dateGroups = new HashMap<String, AlbumGroup>();
		// Handed to the ScalePanel in initViews, and initViews also sends message 0 once. Message
		// 0 resets to the ruler's day and stops playback. Message 1 plays the item in obj from the
		// ruler time. Message 2 pauses and records a base time. Message 3 moves the panel from
		// that base and resumes.
		timeHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 0) {
					// formatDate then toDateKey turns the calendar into the compact day key, and
					// an empty currentSessionId marks that nothing from the list has started yet.
					currentDateKey = toDateKey(formatDate(calendar.getTime()));
					currentSessionId = "";
					if (dateGroups.get(currentDateKey) != null) {
						sessionItems = (ArrayList<AlbumItemInfo>) dateGroups.get(currentDateKey).items.clone();
					}
					if (panoView != null && panoView.getController() != null) {
						panoView.getController().stop();
						controlBar.setPlaying(false);
					}
				} else if (msg.what == 1) {
					// This local shadows the field of the same name. The field is assigned
					// explicitly through SyncAndPlayOnCamActivity.this further down.
					AlbumItemInfo currentItem = (AlbumItemInfo) msg.obj;
					String url = currentItem.filePath;
					// The group is looked up by the item's own day token, so an item belonging to
					// the previous day brings in that day's list rather than the ruler's.
					if (dateGroups.get(extractSessionId(currentItem.name)) != null) {
						sessionItems = (ArrayList<AlbumItemInfo>) dateGroups.get(extractSessionId(currentItem.name)).items
								.clone();
					}
					// arg1 is taken as the index only when it lies inside the list, reloaded above
					// when the item's day has a group. Otherwise currentIndex keeps its value.
					if (sessionItems == null || sessionItems.size() == 0) {
					} else if (msg.arg1 < sessionItems.size()) {
						currentIndex = msg.arg1;
					}
					if (url != null && !url.isEmpty()) {
						Uri uri = Uri.parse(url);
						if (uri != null) {
							loadVideoSource(context, url, uri);
							if (panoView != null) {
								lastPlayerPosition = 0;
								// offset of the selected time inside the item
								seekOffset = (int) (calendar.getTimeInMillis() - currentItem.date.getTimeInMillis());
								String sessionId = extractSessionId(currentItem.name);
								currentSessionId = toDateKey(sessionId);
								SyncAndPlayOnCamActivity.this.currentItem = currentItem;
								surfaceView.setBackgroundResource(0);
								panoView.playFrom(uri, seekOffset);
								loadVideoSource(context, url, uri);
							}
						}
					}
				} else if (msg.what == 2) {
					// Only a playing player is paused. The base time is recorded whether or not
					// anything was playing.
					if (panoView != null && panoView.getPlayerState().getState() == PlayerState.PLAYING) {
						panoView.getController().pause();
						controlBar.setPlaying(false);
					}
					sessionStartMillis = calendar.getTimeInMillis();

				} else if (msg.what == 3) {
					// This resumes only PAUSED, the state message 2 produces, so a pause the user
					// chose (PAUSED_BY_USER) stays in place.
					scalePanel.setPosition(calendar.getTimeInMillis() - sessionStartMillis);
					// resume if paused
					if (panoView.getPlayerState().getState() == PlayerState.PAUSED) {
						panoView.getController().play();
						controlBar.setPlaying(true);
					}
				}
			};
		};
		initLayout();
	}
	private void loadVideoSource(Context context, String url, Uri uri){
		if (url != null && !url.isEmpty()) {
            if(url.contains("content://")) {
                remoteVideoPath = UriPathUtils.getPath(context, uri);
            } else if (url.contains(".mp4")) {
                remoteVideoPath = url;
            } else {
                Toast.makeText(SyncAndPlayOnCamActivity.this, getString(R.string.video_play_hint12),
                        Toast.LENGTH_SHORT).show();
            }
		}
	}
	/**
	 * Chooses the layout by the current orientation. Portrait hides the lock button and gives the
	 * player 5/8 of the screen height, for example 1920 px becoming 1200. Landscape gives the
	 * player the full screen.
	 */
	private void initLayout() {
		boolean isPortrait = false;
		orientation = this.getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			isPortrait = true;
			this.setContentView(R.layout.player_activity_layout_list_remote);
			videoViewExt = (ImageView) findViewById(R.id.video_view_ext);
			videoViewExt.setImageResource(R.drawable.ext);
			lockButton = (TextView) findViewById(R.id.bt_lock);
			lockButton.setVisibility(View.GONE);
			LinearLayoutManager layoutManager = new LinearLayoutManager(this);
			layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			this.setContentView(R.layout.player_activity_layout_list_remote_land);
			videoViewExt = (ImageView) findViewById(R.id.video_view_ext);
			videoViewExt.setImageResource(R.drawable.restore);
			lockButton = (TextView) findViewById(R.id.bt_lock);
		}
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		if (isPortrait) {
			initViews(dm.widthPixels, dm.heightPixels * 5 / 8);
		} else {
			initViews(dm.widthPixels, dm.heightPixels);
		}
	}
	/**
	 * Order matters here. The calendar must exist before the ScalePanel gets it and before the
	 * service is bound, because onServiceConnected and the load tasks read calendar, scalePanel
	 * and panoView.
	 */
	private void initViews(int w, int h) {
		progressBar = (LinearLayout) findViewById(R.id.player_tbar_progress);
		modelsBar = (LinearLayout) findViewById(R.id.player_tbar_model);
		titleBar = (RelativeLayout) findViewById(R.id.layout_titlebar05);
		loopButton = (ImageView) findViewById(R.id.videoloop);
		playHintText = (TextView) findViewById(R.id.play_hint_tv);
		currentTimeText = (TextView) findViewById(R.id.current_play_time);
		dateText = (TextView) findViewById(R.id.date_title);
		scalePanel = (ScalePanel) findViewById(R.id.scalePanel);
		scalePanel.setValueChangeListener(this);
		// init Calendar
		calendar = Calendar.getInstance();
		scalePanel.setCalendar(calendar);
		// set titlebar text update
		dateText.setText(scalePanel.getDateText());// datetext format is year mm dd
		currentTimeText.setText(scalePanel.getTimeText());
		// videoUrl is read from the login helper's saved data and is not used further in this
		// activity.
		videoUrl = LoginDialogHelper.getVUrl(SyncAndPlayOnCamActivity.this);
		initPlayer(w, h);
		initShareButton();
		initLockBar();
		Intent serviceIntent = new Intent(this, MultiMediaService.class);
		startService(serviceIntent);
		serviceLink = new ServiceLink();
		// mediaData stays null until onServiceConnected runs, and loadSession returns false for a
		// null list, so loads started before then find nothing.
		bindService(serviceIntent, serviceLink, Context.BIND_AUTO_CREATE);
		scalePanel.setTimeBasehandler(timeHandler);
		// The message is queued, so message 0 runs after onCreate returns, setting the initial day
		// key from the calendar and stopping any playback.
		timeHandler.sendEmptyMessage(0);
	}
	/**
	 * Restores the last saved path and position from the login helper. The saved position is reset
	 * right after it is read, so it applies to one start only.
	 */
	private void initPlayer(int w, int h) {
		remoteVideoPath = LoginDialogHelper.getRemoteVPath(SyncAndPlayOnCamActivity.this);
		remotePosNum = LoginDialogHelper.getRemotePosNum(SyncAndPlayOnCamActivity.this);
		controlBar = new VideoControlBar(progressBar, this);
		int pos = 0;
		PlayerState st = PlayerState.IDLE;
		// Only an empty string shows the play hint. A null path and any non-empty path take the
		// else branch and mark the bar as playing.
		if (remoteVideoPath != null && remoteVideoPath.isEmpty()) {
			playHintText.setVisibility(View.VISIBLE);
			controlBar.setPlaying(false);
		} else {
			playHintText.setVisibility(View.GONE);
			controlBar.setPlaying(true);
			int savedPos = LoginDialogHelper.getCurrPlayPosition(context);
			// A negative saved position, for example -1, becomes 0 before it reaches setSource.
			pos = savedPos >= 0 ? savedPos : 0;
			LoginDialogHelper.resetCurrPlayPosition(context);
		}
		controlBar.setListener(this);
		surfaceView = (GLSurfaceView) findViewById(R.id.surface_view);
		surfaceView.setOnTouchListener(this);
		// The wrapper gets the GL surface, the saved path, the view size, the start position and
		// the IDLE state. Registering this activity as the playback listener routes onFrame,
		// onPrepared and onComplete here.
		panoView = PanoViewWrapper.create(this, ModelSettings.mode).setSurfaceView(surfaceView)
				.setSource(remoteVideoPath, w, h, pos, st);
        panoView.getController().setPlaybackListener(this);
	}
	/**
	 * lockBarLocked changes how handleTap reacts. When it is set, a tap only flashes the lock bar
	 * instead of toggling the control bars. Each click swaps the flag along with its icon and
	 * text.
	 */
	private void initLockBar() {
		lockBarButton = (TextView) findViewById(R.id.bt_lock_bar);
		lockBarButton.setVisibility(View.GONE);
		lockBarButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (lockBarLocked) {
					lockBarLocked = false;
					Drawable bar_drawable = getResources().getDrawable(R.drawable.unlock_full);
					lockBarButton.setCompoundDrawablesWithIntrinsicBounds(null, bar_drawable, null, null);
					lockBarButton.setText(R.string.screen_bar_lock);
				} else {
					lockBarLocked = true;
					Drawable bar_drawable = getResources().getDrawable(R.drawable.lock_full);
					lockBarButton.setCompoundDrawablesWithIntrinsicBounds(null, bar_drawable, null, null);
					lockBarButton.setText(R.string.screen_bar_unlock);
				}
			}
		});
	}
	/**
	 * The share button opens a fixed information dialog. Its confirm button has a null listener,
	 * so pressing it just closes the dialog. wxApi is fetched here but this click handler does not
	 * use it.
	 */
	private void initShareButton() {
		wxApi = WxApiManager.getInstance(this);
		ImageView shareButton = (ImageView) findViewById(R.id.share_current);
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AlertDialog.Builder shareDialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
				View shareView = LayoutInflater.from(context).inflate(R.layout.specialsharelayout, null);
				TextView special = (TextView)shareView.findViewById(R.id.special);
				special.setText(R.string.share_dialog_content);
				shareDialog.setView(shareView);
				shareDialog.setPositiveButton(R.string.share_dialog_confirm, null);
				shareDialog.create().show();
			}
		});
	}
	/**
	 * Both arguments are ignored, and the same fixed toast is shown every time.
	 */
	public void showShareUnsupported(String title, String description) {
		Toast.makeText(this, R.string.wechat_not_support_hint1, Toast.LENGTH_SHORT).show();
	}
	public String getCurrentUrl() {
		return currentUrl;
	}
	/**
	 * Each projection button passes its own fixed mode number to setProjection. bt_lock also
	 * restarts the locked-tap counter so the hint count begins again after every lock change.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			this.setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.bt_rotate:
			panoView.toggleAutoSpin();
			break;
		case R.id.bt_bowl:
			panoView.setProjection(1);
			break;
		case R.id.bt_4r:
			panoView.setProjection(2);
			break;
		case R.id.bt_2r:
			panoView.setProjection(3);
			break;
		case R.id.bt_cylinder:
			panoView.setProjection(7);
			break;
		case R.id.bt_1r:
			panoView.setProjection(6);
			break;
		case R.id.bt_lock:
			toggleLock();
			lockTapCount = 0;
			break;
		case R.id.bt_spherical:
			panoView.setProjection(5);
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onTouch(View view, MotionEvent ev) {
		// Every event reaches the renderer first for drag and zoom. Returning true consumes the
		// gesture, so the view keeps receiving its later events.
		panoView.getRenderer().handleTouch(ev);
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Tap counting example: downs at t=0 and t=150 are 150 < 240 apart, so the state
			// resets and the next ACTION_UP calls handleTap(0), which is far past 500 ms and does
			// nothing. Downs at t=0 and t=400 make t=400 the new first tap, so an up at t=450
			// toggles.
			if (1 == ev.getPointerCount()) {
				tapCount++;
				if (1 == tapCount) {
					lastTapTime = System.currentTimeMillis();
				} else if (2 == tapCount) {
					secondTapTime = System.currentTimeMillis();
					if (secondTapTime - lastTapTime < doubleTapMillis) {
						tapCount = 0;
						lastTapTime = 0;
					} else {
						lastTapTime = secondTapTime;
						tapCount = 1;
					}
					secondTapTime = 0;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// A renderer-wide flag decides whether the renderer is told on finger up, for example
			// to stop dragging motion.
			if (PanoRenderer.releaseOnTouchUp) {
				panoView.getRenderer().onTouchReleased();
			}
			handleTap(lastTapTime);
			break;
		}
		return true;
	}
	/**
	 * base is the time of the last counted first tap. Unlocked, a quick tap either toggles the
	 * bars or, with the lock bar locked, flashes the lock bar. Locked, a tap only brings hidden
	 * bars back and counts toward the hint.
	 */
	private void handleTap(long base) {
		if (!isLocked) {
			if ((System.currentTimeMillis() - base) < tapTimeoutMillis) {
				if (!lockBarLocked) {
					toggleControls();
				} else {
					showLockBarTemporarily();
				}
				lockTapCount = 0;
			}
		} else { // locked
			// In the locked state, bars are shown if hidden and no branch here hides them.
			if(progressBar.getVisibility() == View.GONE){
				progressBar.setVisibility(View.VISIBLE);
				titleBar.setVisibility(View.VISIBLE);
			}
			if (++lockTapCount > maxLockHints) {
				Toast.makeText(this, R.string.models_lock_hint, Toast.LENGTH_SHORT).show();
				lockTapCount = 0;
			}
		}
	}
	@Override
	protected void onPause() {
		// The GL view is paused and resumed in step with the activity.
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
		// unbindService drops this activity's binding. The service was also started with
		// startService, so it stays running after the unbind.
		super.onDestroy();
		if (serviceLink != null) {
			unbindService(serviceLink);
		}
		if (panoView != null) {
			panoView.release();
		}
	}
	@Override
	public void play() {
		PlayerState ps = panoView.getPlayerState().getState();
		if (panoView != null) {
			if (ps == PlayerState.PLAYING) {
				panoView.getController().pauseByUser();
				controlBar.setPlaying(false);
			} else if (ps == PlayerState.PAUSED_BY_USER) {
				panoView.getController().play();
				controlBar.setPlaying(true);
			} else if (ps == PlayerState.IDLE || ps == PlayerState.COMPLETE) {
				if (sessionItems.size() == 0) {// no record
					showHint(formatDate(calendar.getTime()) + this.getString(R.string.time_ruler_play_hint01));
				} else {
					// The ruler is checked against the item's end plus one second; durationSeconds
					// 60 allows up to 61000 ms. Past that, the shown day's list is reloaded and
					// playback starts from its first item.
					int d = (int) (calendar.getTimeInMillis() - sessionItems.get(currentIndex).date.getTimeInMillis());
					// check if the current session exceed its total video time
					if (d > (sessionItems.get(currentIndex).durationSeconds) * 1000 + 1000) {
						currentDateKey = toDateKey(formatDate(calendar.getTime()));
						if (dateGroups.get(currentDateKey) == null) {
							sessionItems.clear();
							showHint(formatDate(calendar.getTime()) + this.getString(R.string.time_ruler_play_hint01));
							return;
						}
						sessionItems = (ArrayList<AlbumItemInfo>) dateGroups.get(currentDateKey).items.clone();
						scalePanel.setTimeData(sessionItems);
						scalePanel.refresh();
						scalePanel.postInvalidate();
						currentIndex = 0;
					}
					String src = sessionItems.get(currentIndex).filePath;
					if (src != null && !src.isEmpty()) {
						Uri uri = Uri.parse(src);
						// Start minus ruler time, negative when the ruler is inside the item. For
						// example, a ruler 30 s in gives -30000, so the panel is shifted back to
						// the item start because play(uri) begins at 0.
						long timeOffset = sessionItems.get(currentIndex).date.getTimeInMillis() - calendar
								.getTimeInMillis();
						scalePanel.setPosition(timeOffset);
						// Zero tells onFrame that the next non-zero position is a fresh start, to
						// be applied as a jump rather than a delta.
						lastPlayerPosition = 0;
						currentSessionId = extractSessionId(sessionItems.get(currentIndex).name);
						currentItem = sessionItems.get(currentIndex);
						surfaceView.setBackgroundResource(0);
						panoView.play(uri);
						loadVideoSource(context, src, uri);
					}
				}
			}
		}
	}
	@Override
	public void seekTo(int msec) {
		if (panoView != null && sessionItems.size() != 0) {
			lastPlayerPosition = 0;
			seekPending = true;
			surfaceView.setBackgroundResource(0);
			panoView.getController().seekTo(msec);
		}
	}
	@Override
	public void playNext() {
		if (sessionItems == null || sessionItems.size() == 0) {
			showHint(formatDate(calendar.getTime()) + this.getString(R.string.time_ruler_play_hint01));
			return;
		}

		// current video is complete
		if (panoView.getPlayerState().getState() == PlayerState.COMPLETE) {
			// d is the ruler's offset into the current item. Only 0 < d < durationSeconds*1000
			// counts as inside, for example 0 < 40000 < 125000.
			boolean crossesMidnight = sessionItems.get(currentIndex).crossesMidnight;
			int d = (int) (calendar.getTimeInMillis() - sessionItems.get(currentIndex).date.getTimeInMillis());
			if (crossesMidnight) {
				if (d < (sessionItems.get(currentIndex).durationSeconds) * 1000 && d > 0) {
					calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - 1);
					scalePanel.refresh();
					scalePanel.postInvalidate();
				} else {
					if (dateGroups.get(currentDateKey) == null) {
						sessionItems.clear();
						showHint(formatDate(calendar.getTime()) + this.getString(R.string.time_ruler_play_hint01));
						return;
					}
					sessionItems = (ArrayList<AlbumItemInfo>) dateGroups.get(currentDateKey).items.clone();
					scalePanel.setTimeData(sessionItems);
					scalePanel.refresh();
					scalePanel.postInvalidate();
					currentIndex = 0;
				}
			}
			currentIndex++;
		} else {// not complete
			if (currentSessionId.equals(currentDateKey) || currentSessionId == "") {
				currentIndex++;
			} else {
				int d = (int) (calendar.getTimeInMillis() - sessionItems.get(currentIndex).date.getTimeInMillis());
				if (d < (sessionItems.get(currentIndex).durationSeconds) * 1000 && d > 0) {
					// the playing item belongs to the previous day
					int year = calendar.get(Calendar.YEAR);
					int month = calendar.get(Calendar.MONTH);// 0-11
					int day = calendar.get(Calendar.DATE);
					currentDateKey = currentSessionId;
					if (dateGroups.get(currentSessionId) != null) {
						sessionItems = (ArrayList<AlbumItemInfo>) dateGroups.get(currentSessionId).items.clone();
					}
					scalePanel.setTimeData(sessionItems);
					// Calendar is lenient, so day - 1 on the first of a month rolls back to the
					// last day of the previous month.
					calendar.set(year, month, day - 1);
					scalePanel.refresh();
					scalePanel.postInvalidate();
					currentIndex = 0;
				} else {
					if (dateGroups.get(currentDateKey) == null) {
						sessionItems.clear();
						showHint(formatDate(calendar.getTime()) + this.getString(R.string.time_ruler_play_hint01));
						return;
					}
					sessionItems = (ArrayList<AlbumItemInfo>) dateGroups.get(currentDateKey).items.clone();
					scalePanel.setTimeData(sessionItems);
					scalePanel.refresh();
					scalePanel.postInvalidate();
					currentIndex = 0;
				}
			}

		}

		// Wraps past the end to the first item, for example index 5 in a 5-item list becomes 0.
		if (currentIndex > sessionItems.size() - 1) {
			currentIndex = 0;
		}

		long timeOffset = sessionItems.get(currentIndex).date.getTimeInMillis() - calendar.getTimeInMillis();
		scalePanel.setPosition(timeOffset);
		if (panoView != null) {
			String url = sessionItems.get(currentIndex).filePath;
			Uri uri = Uri.parse(url);
			lastPlayerPosition = 0;
			currentSessionId = extractSessionId(sessionItems.get(currentIndex).name);
			currentItem = sessionItems.get(currentIndex);
			surfaceView.setBackgroundResource(0);
			panoView.play(uri);
			loadVideoSource(context, url, uri);
		}

	}
	@Override
	public void playPrevious() {
		if (sessionItems == null || sessionItems.size() == 0) {
			showHint(formatDate(calendar.getTime()) + this.getString(R.string.time_ruler_play_hint01));
			return;
		}

		// current video is complete
		if (panoView.getPlayerState().getState() == PlayerState.COMPLETE) {
			boolean crossesMidnight = sessionItems.get(currentIndex).crossesMidnight;
			int d = (int) (calendar.getTimeInMillis() - sessionItems.get(currentIndex).date.getTimeInMillis());
			if (crossesMidnight) {
				if (d < (sessionItems.get(currentIndex).durationSeconds) * 1000 && d > 0) {
					calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - 1);
					scalePanel.refresh();
					scalePanel.postInvalidate();
				} else {
					if (dateGroups.get(currentDateKey) == null) {
						sessionItems.clear();
						showHint(formatDate(calendar.getTime()) + this.getString(R.string.time_ruler_play_hint01));
						return;
					}
					sessionItems = (ArrayList<AlbumItemInfo>) dateGroups.get(currentDateKey).items.clone();
					scalePanel.setTimeData(sessionItems);
					scalePanel.refresh();
					scalePanel.postInvalidate();
					currentIndex = 0;
				}
			}
			currentIndex--;
		} else {// not complete
			if (currentSessionId.equals(currentDateKey) || currentSessionId == "") {
				currentIndex--;
			} else {
				int d = (int) (calendar.getTimeInMillis() - sessionItems.get(currentIndex).date.getTimeInMillis());
				if (d < (sessionItems.get(currentIndex).durationSeconds) * 1000 && d > 0) {
					// the playing item belongs to the previous day
					int year = calendar.get(Calendar.YEAR);
					int month = calendar.get(Calendar.MONTH);// 0-11
					int day = calendar.get(Calendar.DATE);
					currentDateKey = currentSessionId;
					if (dateGroups.get(currentSessionId) != null) {
						sessionItems = (ArrayList<AlbumItemInfo>) dateGroups.get(currentSessionId).items.clone();
					}
					scalePanel.setTimeData(sessionItems);
					calendar.set(year, month, day - 1);
					scalePanel.refresh();
					scalePanel.postInvalidate();
					currentIndex--;
				} else {
					if (dateGroups.get(currentDateKey) == null) {
						sessionItems.clear();
						showHint(formatDate(calendar.getTime()) + this.getString(R.string.time_ruler_play_hint01));
						return;
					}
					sessionItems = (ArrayList<AlbumItemInfo>) dateGroups.get(currentDateKey).items.clone();
					scalePanel.setTimeData(sessionItems);
					scalePanel.refresh();
					scalePanel.postInvalidate();
					currentIndex = 0;
				}
			}

		}

		// Wraps below the start to the last item, for example -1 in a 4-item list becomes 3.
		if (currentIndex < 0) {
			currentIndex = sessionItems.size() - 1;
		}

		long timeOffset = sessionItems.get(currentIndex).date.getTimeInMillis() - calendar.getTimeInMillis();
		scalePanel.setPosition(timeOffset);
		if (panoView != null) {
			String url = sessionItems.get(currentIndex).filePath;
			Uri uri = Uri.parse(url);
			lastPlayerPosition = 0;
			currentSessionId = extractSessionId(sessionItems.get(currentIndex).name);
			currentItem = sessionItems.get(currentIndex);
			surfaceView.setBackgroundResource(0);
			panoView.play(uri);
			loadVideoSource(context, url, uri);
		}

	}
	@Override
	public int getDuration() {
		return panoView != null ? panoView.getController().getDuration() : 0;
	}
	@Override
	public int getCurrentPosition() {
		return panoView != null && panoView.getController() != null ? panoView.getController()
				.getCurrentPosition() : 0;
	}
	@Override
	public void onFrame() {
		controlBar.scheduleUpdate();
		int msec;
		float duration;
		if (panoView != null && panoView.getController() != null) {
			msec = panoView.getController().getCurrentPosition();
			duration = panoView.getController().getDuration();
			if (panoView.getPlayerState().getState() == PlayerState.PLAYING) {
				controlBar.setPlaying(true);
			}
			if (seekPending) {
				// After a seek, seekOffset becomes the ruler's current offset into the item. For
				// example, a ruler at 10 s and a seek to 50000 shifts the panel by 50000 - 10000 =
				// 40000. A midnight-crossing item takes its start from currentItem rather than
				// from the list entry at currentIndex.
				if (currentItem.crossesMidnight) {
					seekOffset = (int) (calendar.getTimeInMillis() - currentItem.date.getTimeInMillis());
				} else {
					seekOffset = (int) (calendar.getTimeInMillis() - sessionItems.get(currentIndex).date.getTimeInMillis());
				}
				seekPending = false;
			}
			if (lastPlayerPosition == 0) {
				if (msec != 0) {
					scalePanel.setPosition(msec - seekOffset);
					seekOffset = 0;
				}
			} else {
				// Positions beyond the reported duration or still at 0 are ignored, so the ruler
				// does not jump.
				if (msec <= duration && msec != 0) {
					scalePanel.setPosition(msec - lastPlayerPosition);
				}
			}
			lastPlayerPosition = msec;
		}
	}
	@Override
	public void onPrepared(int duration) {
		controlBar.updateProgress(duration);
	}
	/**
	 * lastPlayerPosition holds the last position onFrame saw, where 0 means the next frame starts
	 * afresh. seekOffset holds how far into the item the ruler already was when playback began at
	 * a non-zero point.
	 */
	private int lastPlayerPosition = 0;
	private boolean seekPending = false;
	private int seekOffset;
	@Override
	public void onComplete() {
		controlBar.scheduleUpdate();
		if (loopEnabled) {
			if (currentSessionId.equals(currentDateKey)) {
				// same session
				currentIndex++;
			} else {// cross day
				currentDateKey = currentSessionId;
				if (dateGroups.get(currentSessionId) != null) {
					sessionItems = (ArrayList<AlbumItemInfo>) dateGroups.get(currentSessionId).items.clone();
				}
				scalePanel.setTimeData(sessionItems);
				// change date
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH);// 0-11
				int day = calendar.get(Calendar.DATE);
				calendar.set(year, month, day - 1);
				scalePanel.refresh();
				scalePanel.postInvalidate();
				currentIndex = 0;
			}

			if (currentIndex > sessionItems.size() - 1) {
				currentIndex = 0;
			}

			// start again
			String url = sessionItems.get(currentIndex).filePath;
			if (url != null && !url.isEmpty()) {
				Uri uri = Uri.parse(url);
				long timeOffset = sessionItems.get(currentIndex).date.getTimeInMillis() - calendar.getTimeInMillis();
				scalePanel.setPosition(timeOffset);
				lastPlayerPosition = 0;
				currentSessionId = extractSessionId(sessionItems.get(currentIndex).name);
				currentItem = sessionItems.get(currentIndex);
				surfaceView.setBackgroundResource(0);
				panoView.play(uri);
				loadVideoSource(context, url, uri);
			}
		} else {
			controlBar.setPlaying(false);
			if(!currentSessionId.equals(currentDateKey)){
				currentDateKey = currentSessionId;
				if (dateGroups.get(currentSessionId) != null) {
					sessionItems = (ArrayList<AlbumItemInfo>) dateGroups.get(currentSessionId).items.clone();
				}
				scalePanel.setTimeData(sessionItems);
			}
		}
	}

	/**
	 * Saved through the login helper. initPlayer of the next instance reads the value and resets
	 * it.
	 */
	private void saveCurrentPosition() {
		LoginDialogHelper.saveCurrPlayPosition(context, getCurrentPosition());
	}

	public void onClickTitleBack(View view) {
		this.finish();
	}

	/**
	 * Hiding the bars shows the lock bar for five seconds, and showing them hides it. When the
	 * models bar was open, openModels flips it too and the flag is put back to true, so the models
	 * bar follows the other bars.
	 */
	public void toggleControls() {
		if (progressBar.getVisibility() == View.VISIBLE) {
			progressBar.setVisibility(View.GONE);
			titleBar.setVisibility(View.GONE);
			titleBar.setAnimation(AnimationUtils.loadAnimation(SyncAndPlayOnCamActivity.this, R.anim.push_top_out));
			lockBarButton.setVisibility(View.VISIBLE);
			showLockBarTemporarily();
		} else if (progressBar.getVisibility() == View.GONE) {
			progressBar.setVisibility(View.VISIBLE);
			titleBar.setVisibility(View.VISIBLE);
			titleBar.setAnimation(AnimationUtils.loadAnimation(SyncAndPlayOnCamActivity.this, R.anim.push_top_in));
			lockBarButton.setVisibility(View.GONE);
		}
		if (modelsShown) {
			openModels();
			modelsShown = true;
		}
	}

	@Override
	public void openModels() {
		if (modelsBar.getVisibility() == View.VISIBLE) {
			modelsBar.setVisibility(View.GONE);
			modelsBar.setAnimation(AnimationUtils.loadAnimation(SyncAndPlayOnCamActivity.this, R.anim.push_top_out));
			controlBar.setModelsSelected(true);
			modelsShown = false;
		} else if (modelsBar.getVisibility() == View.GONE) {
			modelsBar.setVisibility(View.VISIBLE);
			modelsBar.setAnimation(AnimationUtils.loadAnimation(SyncAndPlayOnCamActivity.this, R.anim.push_top_in));
			controlBar.setModelsSelected(false);
			modelsShown = true;
		}
	}
	@Override
	public void openViewExt() {
		// dump playback status into PlaybackSession
		PlaybackSession.year = calendar.get(Calendar.YEAR);
		PlaybackSession.month = calendar.get(Calendar.MONTH);
		PlaybackSession.day = calendar.get(Calendar.DATE);
		PlaybackSession.loopEnabled = this.loopEnabled;
		if (sessionItems.size() != 0 && sessionItems != null) {
			if (!currentSessionId.equals(currentDateKey)) {
				currentDateKey = currentSessionId;
				if (dateGroups.get(currentSessionId) != null) {
					sessionItems = (ArrayList<AlbumItemInfo>) dateGroups.get(currentSessionId).items.clone();
				}
				scalePanel.setTimeData(sessionItems);
			}
			PlaybackSession.videoPath = sessionItems.get(currentIndex).filePath;
			PlaybackSession.position = panoView.getController().getCurrentPosition();
			// A negative position from the controller is stored as 0, so playFrom gets a valid
			// start.
			if (PlaybackSession.position < 0) {
				PlaybackSession.position = 0;
			}
			PlaybackSession.items = sessionItems;
			PlaybackSession.item = sessionItems.get(currentIndex);
			PlaybackSession.index = currentIndex;
		}
		loginHelper.setLanguage(language);
		if (DebugConfig.isDebug())
			System.out
					.println("=======SyncAndPlayOnCamActivity===================>>> "
							+ language);
		int orientation = this.getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			PlaybackSession.restoreOnRotate = true;
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			PlaybackSession.index = currentIndex;
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		saveCurrentPosition();
	}
	/**
	 * Unlocking also toggles the models bar through openModels.
	 */
	private void toggleLock() {
		if (!isLocked) {
			isLocked = true;
			Drawable bar_drawable = getResources().getDrawable(R.drawable.lock);
			lockButton.setCompoundDrawablesWithIntrinsicBounds(null, bar_drawable, null, null);
			lockButton.setText(R.string.models_unlock);
		} else {
			Drawable bar_drawable = getResources().getDrawable(R.drawable.unlock);
			lockButton.setCompoundDrawablesWithIntrinsicBounds(null, bar_drawable, null, null);
			lockButton.setText(R.string.models_lock);
			isLocked = false;
			openModels();
		}
	}
	/**
	 * Uploads remoteVideoPath by size band. Above 0.10 MB and up to 35 MB starts a SyncUploadTask.
	 * Above 35 MB, at most 0.10 MB, or any other value each show their hint. Each branch that
	 * reaches a size returns true, even without an upload. false comes only from a caught
	 * exception, and the caller then shows the failure hint.
	 */
	private boolean uploadVideo() {
		try {
			boolean uploadSuccessed = true;
			File videoFile = new File(remoteVideoPath);
			if (videoFile != null) {
				float bytefileSize = FileSizeUtils.getFileSize(videoFile);
				float megafileSize = bytefileSize / BYTES_PER_MB;
				// Example: 52428800 bytes / 1048576 = 50.0 MB, which exceeds 35 and shows the
				// too-large hint.
				if (0.10f < megafileSize && megafileSize <= MAX_VIDEO_MB) {
					SyncUploadTask ut = new SyncUploadTask(this.context);
					ut.execute(videoFile);
					return uploadSuccessed;
				} else if (MAX_VIDEO_MB < megafileSize) {
					loginHelper.showHint(this.getString(R.string.video_file_size_hint1));
					return uploadSuccessed;
				} else if (0.0f <= megafileSize && megafileSize <= 0.10f) {
					loginHelper.showHint(this.getString(R.string.video_file_size_hint2));
					return uploadSuccessed;
				} else {
					loginHelper.showHint(this.getString(R.string.video_file_size_hint3));
					return uploadSuccessed;
				}
			} else {
				loginHelper.showHint(this.getString(R.string.video_file_not_found_hint1));
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Same bands as the video upload, but with an 8 MB limit, applied to shareFile. A null
	 * shareFile skips every branch and returns false, so the caller shows the picture-failure
	 * hint.
	 */
	private boolean uploadPicture() {
		boolean uploadSuccessed = true;
		File file = shareFile;
		try {
			if (file != null) {
				File picFile = shareFile;
				if (picFile != null) {
					float fileSize = FileSizeUtils.getFileSize(picFile) / BYTES_PER_MB;
					if (0.10f < fileSize && fileSize <= MAX_PIC_MB) {
						SyncUploadTask ut = new SyncUploadTask(this.context);
						ut.execute(picFile);
						return uploadSuccessed;
					} else if (MAX_PIC_MB < fileSize) {
						loginHelper.showHint(this.getString(R.string.video_file_size_hint1_1));
						return uploadSuccessed;
					} else if (0.0f <= fileSize && fileSize <= 0.10f) {
						loginHelper.showHint(this.getString(R.string.video_file_size_hint2));
						return uploadSuccessed;
					} else {
						loginHelper.showHint(this.getString(R.string.video_file_size_hint3));
						return uploadSuccessed;
					}
				} else {
					loginHelper.showHint(this.getString(R.string.video_file_not_found_hint1));
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Every message first dismisses popupWindow, so it must be non-null whenever one arrives.
	 * Codes 500 and 502 start the size checks and uploads, while the other codes show their fixed
	 * hints.
	 */
	private Handler uploadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			popupWindow.dismiss();
			switch (msg.what) {
			case -1:
				loginHelper.showHint(SyncAndPlayOnCamActivity.this.getString(R.string.reg_login_err03));
				break;
			case msgErrorHint1:// 599
				Toast.makeText(SyncAndPlayOnCamActivity.this, getString(R.string.shared_video_hint1), Toast.LENGTH_SHORT)
						.show();
				break;
			case msgErrorHint2:// 499
				Toast.makeText(SyncAndPlayOnCamActivity.this, getString(R.string.shared_video_hint2), Toast.LENGTH_SHORT)
						.show();
				break;
			case msgUploadFail:// 496 file send fail
				loginHelper.showHint(SyncAndPlayOnCamActivity.this.getString(R.string.video_file_upload_fail_hint1));
				break;
			case msgFileNotFound:// 497 video file not found
				loginHelper.showHint(SyncAndPlayOnCamActivity.this.getString(R.string.video_file_not_found_hint1));
				break;
			case msgVideoShared:// 495
				Toast.makeText(SyncAndPlayOnCamActivity.this, getString(R.string.shared_video_hint4), Toast.LENGTH_SHORT)
						.show();
				break;
			case msgUploadVideo:// 500 try to upload video file
				if (!uploadVideo()) {
					loginHelper.showHint(SyncAndPlayOnCamActivity.this.getString(R.string.video_file_upload_fail_hint1));
				}
				break;
			case msgUploadPic:// 502 upload pic file
				if (!uploadPicture()) {
					loginHelper.showHint(SyncAndPlayOnCamActivity.this.getString(R.string.pic_file_upload_fail_hint1));
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Runs on the thread that created the activity, so a worker thread can hide the lock bar by
	 * posting hideLockBarWhat here, and hideScheduled is cleared for the next request.
	 */
	private Handler hideHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case hideLockBarWhat:
				if(lockBarButton.getVisibility() == View.VISIBLE){
					lockBarButton.setVisibility(View.GONE);
				}
				hideScheduled = false;
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Code 501 shows previewBitmap only when both the view and the bitmap exist; otherwise it
	 * shows the same error toast as code 401.
	 */
	private Handler previewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case msgPreviewError:// 401
				Toast.makeText(SyncAndPlayOnCamActivity.this, getString(R.string.shared_video_hint2), Toast.LENGTH_SHORT)
						.show();
				break;
			case msgPreviewShow:// 501
				if (previewView != null && previewBitmap != null) {
					previewView.setImageBitmap(previewBitmap);
				} else {
					Toast.makeText(SyncAndPlayOnCamActivity.this, getString(R.string.shared_video_hint2), Toast.LENGTH_SHORT)
							.show();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Any message makes the ext button visible; the what code is not checked.
	 */
	private Handler showExtHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			videoViewExt.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * Shows the lock bar and, unless a hide is pending, starts a thread that sleeps 5000 ms and
	 * then posts to hideHandler. Views are changed only on the main thread through that handler.
	 */
	private void showLockBarTemporarily() {
		lockBarButton.setVisibility(View.VISIBLE);
		if (!hideScheduled) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					hideScheduled = true;
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					hideHandler.sendEmptyMessage(hideLockBarWhat);
				}
			}).start();
		}
	}

	@Override
	public void onValueChange(float value) {
		if (scalePanel.dateChanged) {
			restorePending = true;
			new SessionLoadTask().execute(mediaData);
			scalePanel.dateChanged = false;
		}
		dateText.setText(scalePanel.getDateText());
		currentTimeText.setText(scalePanel.getTimeText());
	}
	@Override
	public void onCalendarChange(Calendar cal) {
	}
	/**
	 * The panel jumps a session back, any playback stops, restore flags and the list are cleared,
	 * and the loader picks an item anew. If mediaData is still null, the load returns false and
	 * the list stays empty.
	 */
	public void onClickLastSession(View view) {
		scalePanel.toLastSession();
		if (panoView.getPlayerState().getState() == PlayerState.PLAYING) {
			panoView.getController().stop();
			controlBar.setPlaying(false);
		}
		PlaybackSession.restoreOnRotate = false;
		restorePending = false;
		sessionItems.clear();
		currentSessionId = "";
		new SessionLoadTask().execute(mediaData);
	}
	public void onClickNextSession(View view) {
		scalePanel.toNextSession();
		if (panoView.getPlayerState().getState() == PlayerState.PLAYING) {
			panoView.getController().stop();
			controlBar.setPlaying(false);
		}
		PlaybackSession.restoreOnRotate = false;
		restorePending = false;
		sessionItems.clear();
		currentSessionId = "";
		new SessionLoadTask().execute(mediaData);
	}
	private boolean loopEnabled = false;
	/**
	 * Switches loop mode. When it is turned on while nothing is playing or paused by the user, the
	 * current list item starts from its beginning; an empty list leaves the player idle.
	 */
	public void onClickVideoLoop(View view) {
		loopEnabled = !loopEnabled;
		if (loopEnabled) {
			loopButton.setImageResource(R.drawable.loopday);
		} else {
			loopButton.setImageResource(R.drawable.noloopone);
		}
		// start playing right away when loop is switched on while stopped
		if (panoView != null) {
			PlayerState ps = panoView.getPlayerState().getState();
			if (ps != PlayerState.PLAYING && ps != PlayerState.PAUSED_BY_USER && loopEnabled) {
				if (sessionItems == null || sessionItems.size() == 0) {
					return;
				}
				String src = sessionItems.get(currentIndex).filePath;
				Uri uri = Uri.parse(src);
				long timeOffset = sessionItems.get(currentIndex).date.getTimeInMillis() - calendar.getTimeInMillis();
				scalePanel.setPosition(timeOffset);
				lastPlayerPosition = 0;
				currentSessionId = extractSessionId(sessionItems.get(currentIndex).name);
				currentItem = sessionItems.get(currentIndex);
				surfaceView.setBackgroundResource(0);
				panoView.play(uri);
				loadVideoSource(context, src, uri);
			}
		}

	}
	/**
	 * Set once IndexBuildTask publishes a non-empty index. loadSession then clones groups instead
	 * of scanning the media list and probing each file's duration.
	 */
	private boolean dateMapReady = false;
	private ArrayList<String> dateKeys = new ArrayList<>();
	/**
	 * Counts local files per day, keyed yyyy-MM-dd from the file name. For example, three files of
	 * one day give that key a count of 3. Playback is paused while the list is open. When no local
	 * files exist, the list dialog still opens empty and the no-record toast follows.
	 */
	public void onClickSelectOneVideoExisted(View view) {
		dateKeys.clear();
		dateCountMap.clear();
		if (panoView.getPlayerState().getState() == PlayerState.PLAYING) {
			panoView.getController().pause();
			controlBar.setPlaying(false);
		}
		if (mediaData != null && mediaData.size() != 0) {
			for (int i = 0; i < mediaData.size(); i++) {
				// format is yyyy-mm-dd
				String[] dateTokens = parseDateParts(mediaData.get(i).getFileName());
				String dateStr = dateTokens[0] + "-" + dateTokens[1] + "-" + dateTokens[2];
				// skip remote items
				if (mediaData.get(i).getFilePath().substring(0, 4).equals("http")) {
					continue;
				}
				if (dateKeys.contains(dateStr)) {
					int index = dateCountMap.get(dateStr);
					index++;
					dateCountMap.put(dateStr, index);
				} else {
					dateCountMap.put(dateStr, 1);
					dateKeys.add(dateStr);
				}
			}
			showDateDialog(dateKeys, dateCountMap);
		}

		if (dateKeys.size() == 0) {
			Toast.makeText(context, getString(R.string.video_record_hint07), Toast.LENGTH_SHORT).show();
		}

	}
	/**
	 * Builds the list dialog and sizes it after show() to 80% by 60% of the screen, for example
	 * 1080x1920 giving 864x1152. Cancelling resumes only a PAUSED player, the state the caller
	 * left it in.
	 */
	protected void showDateDialog(ArrayList<String> dateKeys, HashMap<String, Integer> dateCountMap) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View listLayout = inflater.inflate(R.layout.mylist_layout, null);
		ListView listView = (ListView) listLayout.findViewById(R.id.mylistview);
		DateListAdapter adapter = new DateListAdapter(context, dateKeys, dateCountMap);
		listView.setAdapter(adapter);
		AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				if (panoView.getPlayerState().getState() == PlayerState.PAUSED) {
					panoView.getController().play();
					controlBar.setPlaying(true);
				}
			}
		});
		builder.setView(listLayout);
		final AlertDialog dialog = builder.create();
		View titleView = inflater.inflate(R.layout.datelist_layout_title, null);
		dialog.setCustomTitle(titleView);
		dialog.show();
		Point point = new Point();
		SyncAndPlayOnCamActivity.this.getWindowManager().getDefaultDisplay().getSize(point);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = (int) (point.x * 0.8);
		lp.height = (int) (point.y * 0.6);
		dialogWindow.setAttributes(lp);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (panoView.getPlayerState().getState() == PlayerState.PAUSED) {
					panoView.getController().stop();
					controlBar.setPlaying(false);
				}
				// Forcing IDLE makes the next play() start an item of the chosen day instead of
				// resuming.
				panoView.getPlayerState().setState(PlayerState.IDLE);
				ArrayList<String> keys = SyncAndPlayOnCamActivity.this.dateKeys;
				if (keys != null && keys.size() != 0) {
					String dateStr = keys.get(position);
					String[] dateTokens = dateStr.split("-");
					// Keys hold 1-based months while Calendar months start at 0, so a "09" month
					// token becomes 8.
					calendar.set(Integer.parseInt(dateTokens[0]), Integer.parseInt(dateTokens[1]) - 1,
							Integer.parseInt(dateTokens[2]));
					PlaybackSession.restoreOnRotate = false;
					restorePending = false;
					sessionItems.clear();
					currentSessionId = "";
					new SessionLoadTask().execute(mediaData);
					scalePanel.refresh();
					scalePanel.postInvalidate();
				}
				dialog.dismiss();
			}
		});
	}

	/**
	 * select specific date
	 */
	public void onClickCalenderMonth(View view) {
		int mYear = 2017, mMonth = 8, mDay = 2;
		if (dateText != null && dateText.getText() != null) {
			String currentDate = (String) dateText.getText();
			String[] dateTokens = currentDate.split("-");
			mYear = Integer.parseInt(dateTokens[0]);
			mMonth = Integer.parseInt(dateTokens[1]);
			mDay = Integer.parseInt(dateTokens[2]);
		}
		DatePickerDialog datePicker = new DatePickerDialog(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker datePicker, final int year, final int month, final int day) {
						if (panoView.getPlayerState().getState() == PlayerState.PLAYING) {
							panoView.getController().stop();
							controlBar.setPlaying(false);
						}
						calendar.set(year, month, day);
						PlaybackSession.restoreOnRotate = false;
						restorePending = false;
						sessionItems.clear();
						currentSessionId = "";
						new SessionLoadTask().execute(mediaData);
						scalePanel.refresh();
						scalePanel.postInvalidate();
					}
				}, mYear, mMonth - 1, mDay);
		datePicker.show();
	}
	// ----------------- Little Utils -------------------//
	private class SessionLoadTask extends AsyncTask<ArrayList<MediaData>, Integer, Boolean> {
		/**
		 * onPreExecute runs on the main thread before loading, so a border item from an earlier
		 * day cannot be carried over.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			borderItem = null;
		}
		@SuppressWarnings("unchecked")
		@Override
		protected Boolean doInBackground(ArrayList<MediaData>... params) {
			return loadSession(params);
		}
		@Override
		protected void onPostExecute(Boolean result) {
			onSessionLoaded(result);
		}
		/**
		 * Pushes the load result to the panel. A day without items but with a border item still
		 * gets its list, and the panel is marked as having data so the border is drawn. An empty
		 * list shows the idle background and a toast. A ready list picks an item through
		 * seekToCurrentTime.
		 */
		protected void onSessionLoaded(Boolean ready) {
			super.onPostExecute(ready);
			scalePanel.setCurrentDateHas(ready);
			scalePanel.setIsBorder(hasBorder);
			scalePanel.setBorderFile(borderItem);
			if (!ready && borderItem != null) {
				scalePanel.setTimeData(sessionItems);
				scalePanel.setCurrentDateHas(true);
			}
			if (sessionItems.size() == 0) {
				surfaceView.setBackgroundResource(R.drawable.idle01);
				Toast.makeText(
						context,
						formatDate(calendar.getTime()) + getString(R.string.time_ruler_play_hint01),
						Toast.LENGTH_SHORT).show();
			} else {// list is not null
				if (ready) {
					seekToCurrentTime();
					scalePanel.setTimeData(sessionItems);
				}
				// resume the playback saved before the orientation change
				if (PlaybackSession.restoreOnRotate) {
					// Portrait clears the flag once restored. In landscape it stays set, so later
					// loads in this instance restore again from PlaybackSession.
					if (orientation == Configuration.ORIENTATION_PORTRAIT) {
						PlaybackSession.restoreOnRotate = false;
					}
					lastPlayerPosition = 0;
					Uri uri = Uri.parse(PlaybackSession.videoPath);
					currentSessionId = extractSessionId(sessionItems.get(currentIndex).name);
					currentItem = sessionItems.get(currentIndex);
					surfaceView.setBackgroundResource(0);
					panoView.playFrom(uri, PlaybackSession.position);
					loadVideoSource(context, currentItem.filePath, uri);
				}
			}
		}
		/**
		 * Runs on the background thread and writes currentDateKey and sessionItems there. With the
		 * index ready it clones the day's group; otherwise it scans the media list, builds items
		 * for files whose day token equals the key, and sorts them. A day with no items leaves
		 * sessionItems as it was, which is why day-changing callers clear it first.
		 */
		protected Boolean loadSession(ArrayList<MediaData>... mediaList) {
			boolean ready = false;
			if (mediaList != null) {
				if (mediaList.length == 0 || mediaList[0] == null) {
					return ready;
				}
			} else {
				return ready;
			}
			String calendarDate = formatDate(calendar.getTime());
			ArrayList<AlbumItemInfo> itemList;
			// need to be consistent with model list building task
			Comparator<AlbumItemInfo> comp = new Comparator<AlbumItemInfo>() {
				@Override
				public int compare(AlbumItemInfo o1, AlbumItemInfo o2) {
					return compareItems(o1, o2);
				}
				public int compareItems(AlbumItemInfo o1, AlbumItemInfo o2) {
					return (int) (o1.date.getTimeInMillis() - o2.date.getTimeInMillis());
				}
			};
			// ensure only current day's files converted
			currentDateKey = toDateKey(calendarDate);
			if (dateMapReady) {
				if (dateGroups.get(currentDateKey) != null) {
					sessionItems = (ArrayList<AlbumItemInfo>) dateGroups.get(currentDateKey).items.clone();
				}
			} else {
				itemList = new ArrayList<>();
				for (int i = 0; i < mediaList[0].size(); i++) {
					// skip remote items
					if (mediaList[0].get(i).filePath.substring(0, 4).equals("http")) {
						continue;
					}
					String sessionKey = extractSessionId(mediaList[0].get(i).getFileName());
					if (sessionKey != null && sessionKey.equals(currentDateKey)) {
						AlbumItemInfo mediaItem = buildItemInfo(mediaList[0].get(i));
						if (mediaItem != null) {
							itemList.add(mediaItem);
						}
					}
				}
				if (itemList != null && itemList.size() != 0) {
					Collections.sort(itemList, comp);
					sessionItems = itemList;
				}
			}
			// set up border item from the previous day
			Calendar tempCal = Calendar.getInstance();
			// Only the date fields are read back through formatDate. Calendar leniency turns day 0
			// into the last day of the previous month.
			tempCal.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE) - 1);
			String prevDate = formatDate(tempCal.getTime());
			// convert dateKey
			String prevDateKey = toDateKey(prevDate);
			if (dateMapReady) {
				if (dateGroups.get(prevDateKey) != null) {
					itemList = dateGroups.get(prevDateKey).items;
				} else {
					itemList = null;
				}
			} else {
				itemList = new ArrayList<>();
				for (int i = 0; i < mediaList[0].size(); i++) {
					String sessionKey = extractSessionId(mediaList[0].get(i).getFileName());
					// skip remote items
					if (mediaList[0].get(i).filePath.substring(0, 4).equals("http")) {
						continue;
					}
					if (sessionKey != null && sessionKey.equals(prevDateKey)) {
						AlbumItemInfo mediaItem = buildItemInfo(mediaList[0].get(i));
						if (mediaItem != null) {
							itemList.add(mediaItem);
						}
					}
				}
				if (itemList != null && itemList.size() != 0) {
					Collections.sort(itemList, comp);
				} else {// null list
					itemList = null;
				}
			}

			// Lists are sorted, so the last element is the previous day's latest start, and it
			// becomes the border item only when it crosses midnight.
			if (itemList != null && itemList.size() != 0) {
				int totalNum = itemList.size();
				if (totalNum != 0) {
					AlbumItemInfo lastItem = itemList.get(totalNum - 1);
					if (lastItem.crossesMidnight) {
						borderItem = itemList.get(totalNum - 1);
					} else {
						borderItem = null;
					}
				}
			}
			// With ready, onSessionLoaded runs seekToCurrentTime on the main thread. It reads the
			// last element, so it only runs for a non-empty list.
			if (sessionItems.size() == 0) {
				ready = false;
			} else {
				ready = true;
			}
			return ready;
		}
	}
	// parse filename into date type
	private AlbumItemInfo buildItemInfo(MediaData data) {
		AlbumItemInfo item = null;
		try {
			item = new AlbumItemInfo();
			item.name = data.getFileName();
			item.filePath = data.getFilePath();
			MediaPlayer mp = MediaPlayer.create(context, Uri.parse(item.filePath));
			// remote items are not listed
			if (data.getFilePath().substring(0, 4).equals("http")) {
				return null;
			} else {
				Calendar date = Calendar.getInstance();
				// format is yyyy-mm-dd
				String[] dateTokens = parseDateParts(item.name);
				if (dateTokens != null && dateTokens[0] != null && dateTokens[1] != null && dateTokens[2] != null
						&& dateTokens[3] != null && dateTokens[4] != null && dateTokens[5] != null) {
					// Month token minus one, because Calendar months are 0-based.
					date.set(Integer.valueOf(dateTokens[0]), Integer.valueOf(dateTokens[1]) - 1,
							Integer.valueOf(dateTokens[2]), Integer.valueOf(dateTokens[3]), Integer.valueOf(dateTokens[4]),
							Integer.valueOf(dateTokens[5]));
					// Calendar.getInstance carries the current milliseconds, so they are cleared
					// to keep starts exact and comparable.
					date.set(Calendar.MILLISECOND, 0);
					item.date = date;// year, month, day, hour, minute, second
					int duration = mp.getDuration();
					// The duration is split into whole seconds and the millisecond rest. For
					// example, 125300 ms gives durationSeconds 125 and extraMillis 300. The
					// navigation code compares ruler offsets against durationSeconds * 1000.
					item.extraMillis = duration % 1000;
					item.durationSeconds = duration / 1000;
					// flag items that run past midnight
					Calendar endCalendar = Calendar.getInstance();
					// crossesMidnight marks an item that runs past the next midnight. Example: a
					// start at 23:58:00 with 150000 ms duration has midnight 120000 ms away, which
					// is less than the duration, so crossesMidnight is true. Such an item becomes
					// the border item of the following day.
					endCalendar.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DATE) + 1, 0, 0, 0);
					if (endCalendar.getTimeInMillis() - date.getTimeInMillis() < duration) {
						item.crossesMidnight = true;
					} else {
						item.crossesMidnight = false;
					}
				} else {// null value
					item = null;
				}
			}
			mp.release();
		} catch (NullPointerException npe) {
			npe.printStackTrace();
			return null;
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
			return null;
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return null;
		}
		return item;
	}
	/**
	 * Formats as yyyy-MM-dd in the default time zone. toDateKey and the date dialogs split this
	 * form on "-".
	 */
	private String formatDate(Date src) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(src);
	}
	private class IndexBuildTask extends AsyncTask<ArrayList<MediaData>, Integer, Void> {
		/**
		 * Filled on the background thread and published to dateGroups only in onIndexBuilt on the
		 * main thread.
		 */
		private HashMap<String, AlbumGroup> groups = new HashMap<String, AlbumGroup>();
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cleared before building, so loadSession scans the media list itself until the new
			// index is published.
			dateMapReady = false;
		}
		@SuppressWarnings("unchecked")
		@Override
		protected Void doInBackground(ArrayList<MediaData>... params) {
			return buildIndex(params);
		}
		@Override
		protected void onPostExecute(Void result) {
			onIndexBuilt(result);
		}
		protected void onIndexBuilt(Void result) {
			super.onPostExecute(result);
			dateGroups = groups;
			// An empty index still replaces dateGroups but leaves dateMapReady false, so later
			// loads keep scanning the raw list.
			if (dateGroups.size() == 0 || dateGroups == null) {
				return;
			}
			dateMapReady = true;
		}

		/**
		 * Groups local items by compact day key and sorts each group by start. Items that
		 * buildItemInfo rejects are left out. The groups are built aside, and onIndexBuilt makes
		 * them dateGroups on the main thread.
		 */
		protected Void buildIndex(ArrayList<MediaData>... items) {
			// list for date keys, map for each image/video items
			ArrayList<String> dateList = new ArrayList<String>();
			if (items == null || items.length == 0 || items[0] == null) {
				return null;
			}
			// need to consistent with session list building task
			Comparator<AlbumItemInfo> comp = new Comparator<AlbumItemInfo>() {
				@Override
				public int compare(AlbumItemInfo o1, AlbumItemInfo o2) {
					return compareItems(o1, o2);
				}
				public int compareItems(AlbumItemInfo o1, AlbumItemInfo o2) {
					return (int) (o1.date.getTimeInMillis() - o2.date.getTimeInMillis());
				}
			};
			for (int i = 0; i < items[0].size(); i++) {
				String sessionKey = extractSessionId(items[0].get(i).getFileName());
				// skip remote items
				if (items[0].get(i).filePath.substring(0, 4).equals("http")) {
					continue;
				}
				// A day gets its group at its first item that buildItemInfo accepts, because
				// dateList is updated only then. A rejected first file does not block later files
				// of that day.
				if (dateList.contains(sessionKey)) {
					// add item to the list
					AlbumItemInfo mediaItem = buildItemInfo(items[0].get(i));
					if (mediaItem == null || groups == null) {
						continue;
					}
					AlbumGroup albumGroup = groups.get(sessionKey);
					if (albumGroup == null || albumGroup.items == null) {
						continue;
					}
					albumGroup.items.add(mediaItem);
				} else {
					AlbumGroup albumGroup = new AlbumGroup();
					albumGroup.name = sessionKey;
					AlbumItemInfo mediaItem = buildItemInfo(items[0].get(i));
					if (mediaItem != null) {
						dateList.add(sessionKey);
						albumGroup.items.add(mediaItem);
						groups.put(sessionKey, albumGroup);
					}
				}
			}
			for (Map.Entry<String, AlbumGroup> entry : groups.entrySet()) {
				AlbumGroup group = entry.getValue();
				// Groups with one item are already in order.
				if (group.items.size() > 1) {
					Collections.sort(group.items, comp);
				}
			}
			return null;
		}

	}
	/**
	 * Removes the dashes, so yyyy-MM-dd becomes yyyyMMdd. A string without dashes, such as an
	 * already compact key, comes back unchanged.
	 */
	private String toDateKey(String rawDate) {
		String dateKey = "";
		String[] dateTokens = rawDate.split("-");
		for (int i = 0; i < dateTokens.length; i++) {
			dateKey += dateTokens[i];
		}
		return dateKey;
	}
	/**
	 * Returns the second "_" token, so "prefix_day_time" gives "day", or null when the name has no
	 * "_". HashMap lookups with the null result simply find nothing.
	 */
	private String extractSessionId(String path) {
		String sessionId = null;
		String[] tokens = path.split("_");
		if (tokens.length >= 2) {
			sessionId = path.split("_")[1];
		}
		return sessionId;
	}
	/**
	 * Chooses the item the ruler time maps to and loads it without playing. When the last item
	 * starts after the ruler time, the first item starting after it is chosen; otherwise the last
	 * item is chosen. The player state is set to IDLE so the next play() starts this source. With
	 * restorePending set, nothing is stopped or chosen, and a rotation restore puts back the saved
	 * list; an index past the end of a newly loaded, shorter list goes back to its first item.
	 */
	private void seekToCurrentTime() {
		if (!restorePending) {
			if (panoView != null) {
				panoView.getController().stop();
			}
			// The list is sorted, so this is the latest start. The loop that follows picks the
			// first item starting after the ruler. For example, with starts at 09:00, 10:00 and
			// 11:00 and the ruler at 09:30, it picks index 1 with offset 1800000.
			Calendar sessionStart = sessionItems.get(sessionItems.size() - 1).date;
			if (sessionStart.getTimeInMillis() >= calendar.getTimeInMillis()) {
				for (int i = 0; i < sessionItems.size(); i++) {
					currentIndex = i;
					String src = sessionItems.get(currentIndex).filePath;
					Uri uri = Uri.parse(src);
					// first item starting after the selected time
					if (calendar.getTimeInMillis() < sessionItems.get(i).date.getTimeInMillis()) {
						long timeOffset = sessionItems.get(i).date.getTimeInMillis() - calendar.getTimeInMillis();
						if (panoView != null) {
							panoView.getPlayerState().setState(PlayerState.IDLE);
							scalePanel.setPosition(timeOffset);
							currentItem = sessionItems.get(currentIndex);
							panoView.getController().setDataSource(uri);
							// The control bar receives the duration in whole seconds, as
							// buildItemInfo stored it.
							controlBar.setDuration(sessionItems.get(currentIndex).durationSeconds);
							loadVideoSource(context, src, uri);
						}
						return;
					}
				}
			} else {
				// selected time is after the last item, use the last one
				currentIndex = sessionItems.size() - 1;
				String src = sessionItems.get(currentIndex).filePath;
				Uri uri = Uri.parse(src);
				long timeOffset = sessionItems.get(currentIndex).date.getTimeInMillis() - calendar.getTimeInMillis();
				if (panoView != null) {
					panoView.getPlayerState().setState(PlayerState.IDLE);
					scalePanel.setPosition(timeOffset);
					currentItem = sessionItems.get(currentIndex);
					panoView.getController().setDataSource(uri);
					controlBar.setDuration(sessionItems.get(currentIndex).durationSeconds);
					loadVideoSource(context, src, uri);
				}
			}
		} else {
			// A pending restore after rotation swaps in the saved list, and an index beyond the
			// list's end falls back to 0.
			if (restorePending && PlaybackSession.restoreOnRotate) {
				sessionItems = PlaybackSession.items;
			}
			if (currentIndex > sessionItems.size() - 1) {
				currentIndex = 0;
			}
		}
	}
	/**
	 * Expects exactly three "_" tokens: an 8-digit day, then a 10-character token whose first six
	 * characters are digits. For example, "101530.mp4" gives 10, 15 and 30. Parts that fail a
	 * check stay null, and callers test for those nulls.
	 */
	private String[] parseDateParts(String fileName) {
		String[] dateTokens = new String[6];
		if (fileName != null) {
			try {
				String[] tokens = fileName.split("_");
				if (tokens.length == 3) {
					if (tokens[1].length() == 8 && tokens[1].matches("[0-9]*")) {
						dateTokens[0] = tokens[1].substring(0, 4);// year
						dateTokens[1] = tokens[1].substring(4, 6);// month
						dateTokens[2] = tokens[1].substring(6, 8);// day
					}
					if (tokens[2].length() == 10) {
						String timeString = tokens[2].substring(0, 6);
						if (timeString.matches("[0-9]*")) {
							dateTokens[3] = timeString.substring(0, 2);// hour
							dateTokens[4] = timeString.substring(2, 4);// minute
							dateTokens[5] = timeString.substring(4, 6);// second
						}
					}
				}
			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
				return null;
			}
		}
		return dateTokens;
	}
	/**
	 * Reuses a single toast, so quick successive hints replace its text instead of queueing.
	 */
	public void showHint(String text) {
		if (hintToast == null) {
			hintToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		} else {
			hintToast.setText(text);
			hintToast.setDuration(Toast.LENGTH_SHORT);
		}
		hintToast.show();
	}
	/**
	 * Receives the media list from the bound service and starts both loaders. dateMapReady is
	 * false at this point, so the first session load scans the list itself.
	 */
	public class ServiceLink implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mediaBinder = (MultiMediaService.MediaBinder) service;
			if (mediaBinder != null) {
				mediaData = mediaBinder.getMediaList();
				// Restoring after rotation puts back the saved day, loop flag, list and index,
				// shifts the ruler to the saved item's start, and sets restorePending so
				// seekToCurrentTime keeps this choice.
				if (PlaybackSession.restoreOnRotate) {
					calendar.set(PlaybackSession.year, PlaybackSession.month, PlaybackSession.day);
					loopEnabled = PlaybackSession.loopEnabled;
					if (PlaybackSession.item != null) {
						long offsetval = PlaybackSession.item.date.getTimeInMillis() - calendar.getTimeInMillis();
						currentIndex = PlaybackSession.index;
						sessionItems = PlaybackSession.items;
						scalePanel.setPosition(offsetval);
						restorePending = true;
					}
				} else {
					restorePending = false;
				}
				new SessionLoadTask().execute(mediaData);
				new IndexBuildTask().execute(mediaData);
				if (mediaData != null) {
					albumAdapter = new AlbumAdapter(SyncAndPlayOnCamActivity.this, mediaData);
					if (albumAdapter != null) {
						albumAdapter.setListener(new AlbumAdapter.OnItemClickListener() {
							@Override
							public void onItemClick(View v, int position) {
								// A tap on an album item saves its path and index through the
								// login helper and sets remoteVideoPath. No call here hands the
								// URI to the player.
								Toast.makeText(getApplicationContext(), "" + position, Toast.LENGTH_SHORT).show();
								remotePosNum = position;
								MediaData md = mediaData.get(position);
								String url = null;
								if (md != null) {
									url = md.getFilePath();
									if (url != null && !url.isEmpty()) {
										Uri uri = Uri.parse(url);
										if (uri != null) {
											loadVideoSource(context, url, uri);
											controlBar.setPlaying(true);
											if (playHintText.getVisibility() == View.VISIBLE) {
												playHintText.setVisibility(View.GONE);
											}
											LoginDialogHelper.saveRemotePlay(context, url, url, position);
										}

									} else {
										if (playHintText.getVisibility() == View.GONE) {
											playHintText.setVisibility(View.VISIBLE);
										}
										Toast.makeText(SyncAndPlayOnCamActivity.this,
												getString(R.string.video_play_hint9), Toast.LENGTH_SHORT).show();
									}
								}
							}
						});
					}
				}
			}

		}
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	}
}
