/*
 * Runs the unbound-state screen, where the user binds glasses in one of three ways: scan a code in
 * CaptureActivity, search by Bluetooth discovery, or pick a device from a list dialog. Bluetooth
 * and sync-manager broadcasts arrive in stateReceiver, which posts messages to messageHandler. The
 * handler stops discovery, then pairs or connects, and arms timeouts that end in showBindFailure.
 * Each start method sets bindMode and deviceName, and these decide which found devices the
 * receiver acts on. Once DefaultSyncManager reports a connection with a locked address, initial
 * settings are sent and BindSildeMenuActivity replaces this screen.
 */
package com.alvivel.camera.ui;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.solvodor.glasssync.DefaultSyncManager;

import com.alvivel.camera.R;
import com.alvivel.camera.glasslink.SettingModule;
import com.alvivel.camera.ui.capture.CaptureActivity;
import com.alvivel.camera.ui.extra3.fontsetting.FontTypeSetting;
import com.alvivel.camera.ui.extra3.tools.ZTestJsonActivity;
import com.alvivel.camera.util.CircularProgress;
import com.alvivel.camera.util.DrawerUtils;
import com.alvivel.camera.util.sweetdialog.SweetDialog;
import com.nineoldandroids.view.ViewHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：未绑定状态下，左右祯抽屉
 */
public class UnbindSlideMenuActivity extends BaseFragmentActivity implements DrawerLayout.DrawerListener, View.OnClickListener {

	/**
	 * Records which start method ran last. Only MANUAL_BIND changes the receiver: found devices
	 * are listed for the user instead of being bound at once. NONE, SCAN_BIND and SEARCH_BIND all
	 * bind the first match.
	 */
	enum BindMode{
		NONE,
		SCAN_BIND,
		SEARCH_BIND,
		MANUAL_BIND

	}
	private BindMode bindMode = BindMode.NONE;
	private BluetoothAdapter bluetoothAdapter;
	private Context context;
	private ImageView logoImage;
	private TextView scanBindText;
	private TextView searchBindText;
	private TextView manualBindText;
	private ImageView menuButton;
	private DrawerLayout drawerLayout;
	private View leftMenuView;
	private String logTag = "UnbindSlideMenuActivity";
	/**
	 * messageHandler codes. MSG_STOPSCAN carries a BluetoothDevice in obj, MSG_ADD_DEVICE carries
	 * a String[] of name and address, and the timeout codes carry nothing.
	 */
	private static final int MSG_SCANTIMEOUT = 5;
	private static final int MSG_PAIRTIMEOUT = 6;
	private static final int MSG_BINDTIMEOUT = 7;
	private static final int MSG_STOPSCAN = 2;
	private static final int MSG_ADD_DEVICE = 8;
	/**
	 * Delay before MSG_SCANTIMEOUT ends a search or manual scan that found no match. 15000 ms
	 * equals the 600 ticks of 25 ms counted by the manual-scan progress thread.
	 */
	private final int scanTimeoutMs = 15000;
	/**
	 * Wait after pairing or connecting starts before failure is shown, unless a broadcast removes
	 * the pending message first.
	 */
	private int bondTimeoutMs = 20000;
	/**
	 * Name the receiver must match exactly; null accepts any name starting with "MBC". Only
	 * onActivityResult sets a non-null value.
	 */
	private String deviceName;
	private DefaultSyncManager syncManager;

	private FrameLayout bindStateLayout;
	private TextView stateText;
	private CircularProgress bindProgress;
    /**
     * Rows for the manual list adapter, rebuilt by updateDeviceList from foundDevices. Its size is
     * what the scan toasts report.
     */
    private List<Map<String, String>> deviceInfoList = new ArrayList<Map<String,String>>();
    /**
     * Written on the UI thread by the dismiss listener and read by the progress thread, hence
     * volatile; false ends the progress loop early.
     */
    private volatile boolean scanning;
    private volatile int scanElapsedTicks = 0;
    AlertDialog bindDialog;
    private ListView deviceListView;
    
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView in applyThemeLayout, because window features cannot be
		// requested once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		SharedPreferences settingsPrefs = getSharedPreferences("commonsetting", Context.MODE_PRIVATE);
		// Picks the layout variant; a missing key gives 0, the default layout.
		int theme = settingsPrefs.getInt("loginColor", 0);
		applyThemeLayout(theme);
		context = this;
		drawerLayout = (DrawerLayout) findViewById(R.id.unbind_drawer);
		// Only the left drawer can open; onDrawerClosed locks the right one again after every
		// close.
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
				Gravity.RIGHT);
		drawerLayout.setDrawerListener(this);
		DrawerUtils.setDrawerEdgeSize(this, drawerLayout, 0.1f);

		initViews();
		// Empties the "SETTING" preferences each time this screen is created.
		clearSettings();
	}


	private void clearSettings() {
		SharedPreferences sharedpreferences = getSharedPreferences("SETTING", Context.MODE_PRIVATE);
		if(sharedpreferences!=null){
			android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
			editor.clear();
			editor.commit();
		}
	}

	private void initViews() {
		leftMenuView = findViewById(R.id.left_menu);
		stateText = (TextView)findViewById(R.id.state);
		bindProgress = (CircularProgress)findViewById(R.id.bind_pb);
		scanBindText = (TextView) findViewById(R.id.scan_bind);
		searchBindText = (TextView) findViewById(R.id.search_bind);
		manualBindText = (TextView) findViewById(R.id.manual_bind);
		logoImage = (ImageView)findViewById(R.id.logo);
		bindStateLayout = (FrameLayout)findViewById(R.id.bind_state);
		
		menuButton = (ImageView) findViewById(R.id.menu);
		scanBindText.setText(R.string.str_bind_item_scan);
		scanBindText.setOnClickListener(this);
		searchBindText.setOnClickListener(this);
		manualBindText.setOnClickListener(this);
		menuButton.setOnClickListener(this);
		syncManager = DefaultSyncManager.getDefault();
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// Mixes platform Bluetooth actions with the sync manager's "receiver.action." actions. The
		// registration is paired with unregisterReceiver in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("receiver.action.STATE_CHANGE");
		filter.addAction("android.bluetooth.device.action.FOUND");
		filter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
		filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
		filter.addAction("android.bluetooth.adapter.action.DISCOVERY_FINISHED");
		filter.addAction("receiver.action.DISCONNECTED");
		registerReceiver(stateReceiver, filter, RECEIVER_NOT_EXPORTED);
		// Created here because startManualBind and the handler use it without a null check.
		foundDevices = new ArrayList<String[]>();
		applyFontSettings();
	}

	/**
	 * Theme values 0 to 3 each pick a layout, and any other value falls back to the default. Every
	 * layout must contain all the IDs that initViews looks up.
	 */
	private void applyThemeLayout(int theme) {
		switch (theme) {
			case 0:
				setContentView(R.layout.slidemenu_unbind);
				break;
			case 1:
				setContentView(R.layout.slidemenu_unbind_b);
				break;
			case 2:
				setContentView(R.layout.slidemenu_unbind_y);
				break;
			case 3:
				setContentView(R.layout.slidemenu_unbind_p);
				break;

			default:
				setContentView(R.layout.slidemenu_unbind);
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu:
			drawerLayout.openDrawer(leftMenuView);
			break;
		case R.id.scan_bind:
			startScanBind();
			break;
		case R.id.search_bind:
			startSearchBind();
			break;
		case R.id.manual_bind:
			startManualBind();
			break;
		default:
			break;
		}
	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
		// The drawer's tag must be non-null, since getTag() is compared directly. Example for the
		// left drawer at slideOffset 0.5: scale is 0.5, the drawer is scaled to 1 - 0.3 * 0.5 =
		// 0.85, and the content shifts right by half the drawer width. At offset 0 the drawer sits
		// at 0.7 scale.
		View mContent = drawerLayout.getChildAt(0);
		float scale = 1 - slideOffset;

		if (drawerView.getTag().equals("LEFT")) {
			float rightScale = 1 - 0.3f * scale;
			ViewHelper.setScaleX(drawerView, rightScale);
			ViewHelper.setScaleY(drawerView, rightScale);
			ViewHelper.setTranslationX(mContent, drawerView.getMeasuredWidth()
					* (1 - scale));
			ViewHelper.setPivotX(mContent, 0);
		} else {
			// Any other drawer moves the content left by the drawer width times the offset,
			// pivoting on the content's right edge.
			ViewHelper.setTranslationX(mContent, -drawerView.getMeasuredWidth()
					* slideOffset);
			ViewHelper.setPivotX(mContent, mContent.getMeasuredWidth());
		}
		ViewHelper.setPivotY(mContent, mContent.getMeasuredHeight() / 2);
		mContent.invalidate();
	}

	@Override
	public void onDrawerStateChanged(int newState) { }

	@Override
	public void onDrawerClosed(View drawerView) {
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
				Gravity.RIGHT);
	}

	@Override
	public void onDrawerOpened(View drawerView) {	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result from the capture screen starts a Bluetooth search, for the
		// glasses named by the code's first '#' field, e.g. MBC-G1 in "MBC-G1#SN=060001#8A2018060001".
		if(resultCode == RESULT_OK){
			startSearchBind();
			// Assigned after startSearchBind because that call resets deviceName to null. With the
			// order reversed, the scanned name would be lost and any "MBC" device would match.
			deviceName = data.getStringExtra("name").split("#")[0];
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(stateReceiver);
	}
	
	private Handler messageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread, so the view updates in each case are made there.
			switch(msg.what){
				case MSG_STOPSCAN:
					// Discovery is cancelled before pairing or connecting is attempted.
					bluetoothAdapter.cancelDiscovery();
					BluetoothDevice device = (BluetoothDevice) msg.obj;
					if (device != null) {
						// A bonded device is connected through the sync manager. Otherwise pairing
						// starts, and the later bonded broadcast posts MSG_STOPSCAN again, which
						// then takes the connect branch.
						int bondState = device.getBondState();
						Message message;
						switch(bondState){
							case BluetoothDevice.BOND_BONDED:
								try {
									stateText.setText(R.string.state_binding);
									syncManager.connect(device.getAddress());
								} catch (Exception e) {
									e.printStackTrace();
								}
								message = messageHandler.obtainMessage();
								message.what = MSG_BINDTIMEOUT;
								messageHandler.sendMessageDelayed(message, bondTimeoutMs);
								break;
							default:
								stateText.setText(R.string.state_paring);
								try {
									// createBond is called through reflection
									Method createBondMethod = BluetoothDevice.class.getMethod("createBond");
									createBondMethod.invoke(device);
								} catch (Exception e) {
									e.printStackTrace();
								}
								message = messageHandler.obtainMessage();
								message.what = MSG_PAIRTIMEOUT;
								messageHandler.sendMessageDelayed(message, bondTimeoutMs);
								break;
						}
					}
					break;
				case MSG_PAIRTIMEOUT:
					showBindFailure(R.string.state_pair_fail);
					break;
				case MSG_BINDTIMEOUT:
					showBindFailure(R.string.state_bind_fail);
					break;
				case MSG_ADD_DEVICE:
					// The list is rebuilt in full from foundDevices on every addition.
					String []deviceInfo = (String[]) msg.obj;
					foundDevices.add(deviceInfo);
					updateDeviceList(foundDevices);
					break;

				case MSG_SCANTIMEOUT:
					// Reports how many devices were listed, then stops discovery and shows the
					// scan timeout as a failure.
					if (UnbindSlideMenuActivity.this.deviceInfoList.size() == 0) {
					 	      Toast.makeText(context, getString(R.string.video_record_hint10), Toast.LENGTH_SHORT).show();
					 } else {
						      Toast.makeText(context, getString(R.string.video_record_hint11) + ": " + UnbindSlideMenuActivity.this.deviceInfoList.size(), Toast.LENGTH_SHORT).show();
					 }
					bluetoothAdapter.cancelDiscovery();
					showBindFailure(R.string.state_scan_timeout);
					break;

				default:
					break;
			}
		}
	};
	HashMap<String, BluetoothDevice> devicesByAddress = new HashMap<String, BluetoothDevice>();
	private List<String[]> foundDevices;

	private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			Message message;
			String action = intent.getAction();
			switch (action) {
				case "android.bluetooth.device.action.BOND_STATE_CHANGED":
					BluetoothDevice device = (BluetoothDevice) intent
							.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					String deviceName = device.getName();
					// Uses the same match rule as discovery, except that names ending in "nc" are
					// not excluded here.
					if ((UnbindSlideMenuActivity.this.deviceName != null && UnbindSlideMenuActivity.this.deviceName.equals(deviceName))
							|| (UnbindSlideMenuActivity.this.deviceName == null && deviceName != null && deviceName.startsWith("MBC"))) {
						int state = device.getBondState();
						switch (state) {
							case BluetoothDevice.BOND_BONDED:
								// Bonding finished: the scan and pair timeouts are cancelled, and
								// MSG_STOPSCAN moves on to connecting.
								messageHandler.removeMessages(MSG_SCANTIMEOUT);
								messageHandler.removeMessages(MSG_PAIRTIMEOUT);
								message = messageHandler.obtainMessage();
								message.what = MSG_STOPSCAN;
								message.obj = device;
								messageHandler.sendMessage(message);
								break;
							case BluetoothDevice.BOND_NONE:
								// Losing or failing a bond is reported at once as a pairing
								// failure, without waiting for the timeout.
								messageHandler.sendEmptyMessage(MSG_PAIRTIMEOUT);
								break;
						}
					}
					break;
				case "android.bluetooth.device.action.FOUND":
					BluetoothDevice dev = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					if (dev != null && dev.getName() != null) {
						// Outside manual mode, the first device whose name matches is bound
						// immediately; with no deviceName, names ending in "nc" are skipped.
						if (bindMode != BindMode.MANUAL_BIND) {
							String foundName = dev.getName();
							if ((UnbindSlideMenuActivity.this.deviceName != null && UnbindSlideMenuActivity.this.deviceName.equals(foundName))
									|| (UnbindSlideMenuActivity.this.deviceName == null && foundName.startsWith("MBC") && !foundName.endsWith("nc"))) {
								messageHandler.removeMessages(MSG_SCANTIMEOUT);
								Message msg2 = messageHandler.obtainMessage();
								msg2.what = MSG_STOPSCAN;
								msg2.obj = dev;
								messageHandler.sendMessage(msg2);
							}
						} else {
							if (dev.getName().startsWith("MBC")) {
								// The device is stored by address for the item click to look up.
								// Only name and address pairs not yet in foundDevices are posted.
								devicesByAddress.put(dev.getAddress(), dev);
								String []deviceInfo = {dev.getName(), dev.getAddress()};
								if (!isDeviceFound(deviceInfo)) {
									Message msg2 = messageHandler.obtainMessage();
									msg2.obj = deviceInfo;
									msg2.what = MSG_ADD_DEVICE;
									messageHandler.sendMessage(msg2);
								}
							}
						}
					}
					break;
				case "receiver.action.STATE_CHANGE":
					int connectState = intent.getIntExtra("extra_state", DefaultSyncManager.STATE_DISCONNECTED);
					boolean isConnected = (connectState == DefaultSyncManager.STATE_CONNECTED);
					// Any state change cancels the pending bind timeout. A non-connected state
					// posts it again right away, so the failure shows immediately.
					messageHandler.removeMessages(MSG_BINDTIMEOUT);
					if (isConnected) {
						String remoteAddress = syncManager.getLockedAddress();
						// An empty locked address while connected makes the sync manager
						// disconnect instead of finishing the bind.
						if(remoteAddress.equals("")) {
							Log.w(logTag, "local has disconnect,but remote not get notificaton.notify again!");
							syncManager.disconnect();
						} else{
							stateText.setText(getString(R.string.video_record_hint09));
							syncManager.setLockedAddress(remoteAddress);
							bindProgress.stopSpinning();
							bindProgress.setIndeterminate(false);
							setBindOptionsEnabled(true);

							SettingModule.getInstance(getApplicationContext()).sendInitialSettings();

							// Passes "bind" = true to the next screen. finish() removes this
							// screen from the back stack.
							Intent bindIntent = new Intent(UnbindSlideMenuActivity.this, BindSildeMenuActivity.class);
							bindIntent.putExtra("bind", true);
							startActivity(bindIntent);
							finish();
						}
					}
					else {
						messageHandler.sendEmptyMessage(MSG_BINDTIMEOUT);
					}
					break;
				case "receiver.action.DISCONNECTED":
					// The removal cancels any delayed copy, so only one bind failure is shown.
					messageHandler.removeMessages(MSG_BINDTIMEOUT);
					messageHandler.sendEmptyMessage(MSG_BINDTIMEOUT);
					break;
			}
		}
	};

	/**
	 * Leaves the options grey and the spinner stopped. setBindOptionsEnabled only changes text
	 * colours, so the click listeners stay set.
	 */
	private void showBindFailure(int sId) {
		stateText.setText(sId);
		setBindOptionsEnabled(false);
		bindProgress.stopSpinning();
		bindProgress.setIndeterminate(false);
	}

	/**
	 * The result reaches onActivityResult, which checks only resultCode and not request code 1.
	 */
	public void startScanBind(){
		bindMode = BindMode.SCAN_BIND;
		this.deviceName = null;
		Intent intent = new Intent();
		intent.setClass(this, CaptureActivity.class);
		startActivityForResult(intent, 1);
	}
	
	/**
	 * Accepts any "MBC" device, because deviceName is cleared. It swaps the logo for the progress
	 * area and arms the 15 s scan timeout.
	 */
	public void startSearchBind() {
		 bindMode = BindMode.SEARCH_BIND;
		 this.deviceName = null;
		logoImage.setVisibility(View.GONE);
		bindStateLayout.setVisibility(View.VISIBLE);

		bluetoothAdapter.startDiscovery();
	 	messageHandler.sendEmptyMessageDelayed(MSG_SCANTIMEOUT, scanTimeoutMs);
	 	setBindOptionsEnabled(false);
	 	stateText.setText(R.string.serching_glass);
		bindProgress.setIndeterminate(true);
	bindProgress.startSpinning();
	 }
	
	 /**
	  * Used when a device is picked from the manual list, to show progress while pairing or
	  * connecting runs.
	  */
	 public void showBindingState(){
		 logoImage.setVisibility(View.GONE);
		 bindStateLayout.setVisibility(View.VISIBLE);
		 stateText.setText(getString(R.string.video_record_hint08));
		 bindProgress.setIndeterminate(true);
		 bindProgress.startSpinning();
	 }
    
    public void startManualBind(){
    	 // The address map and the found list are emptied so devices from an earlier manual scan
    	 // cannot be chosen and are listed again when found.
    	 devicesByAddress.clear();
    	 foundDevices.clear();
		bindMode = BindMode.MANUAL_BIND;
		this.deviceName = null;

		bluetoothAdapter.startDiscovery();
	 	messageHandler.sendEmptyMessageDelayed(MSG_SCANTIMEOUT, scanTimeoutMs);
	 	setBindOptionsEnabled(false);
	 	 AlertDialog.Builder builder = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
	 	LayoutInflater inflater = LayoutInflater.from(this);
	 	View myView = inflater.inflate(R.layout.mylist_layout_bt_dev, null);
	 	final ProgressBar bar = (ProgressBar) myView.findViewById(R.id.scan_progress); 
	 		
	 	builder.setView(myView);
	 	bindDialog = builder.create();
	 	deviceListView = (ListView) myView.findViewById(R.id.mylistview);
        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads the address from the clicked row's btAddr view, filled by
				// updateDeviceList, and maps it back to the BluetoothDevice stored by the
				// receiver.
				String addr = (String) ((TextView)view.findViewById(R.id.btAddr)).getText(); 
				if (addr != null) {
					UnbindSlideMenuActivity.this.showBindingState();
					BluetoothDevice device =  devicesByAddress.get(addr);
					messageHandler.removeMessages(MSG_SCANTIMEOUT);
					Message message = messageHandler.obtainMessage();
					message.what = MSG_STOPSCAN;
					message.obj = device;
					messageHandler.sendMessage(message);
					// Dismissing runs the dismiss listener, which cancels discovery.
					bindDialog.dismiss(); 
				}	
			}
		});

        bindDialog.setCustomTitle(inflater.inflate(R.layout.btdevlist_layout_title, null));
        bindDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				if (foundDevices != null) {
					UnbindSlideMenuActivity.this.foundDevices.clear();
				}
				arg0.dismiss();
			}
		});
        bindDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				bluetoothAdapter.cancelDiscovery();
				// A tick count of 600 or less means the progress thread is still running. It is
				// stopped, the scan timeout is removed, and the listed count is reported before
				// the list is cleared.
				if (scanElapsedTicks <= 24 * 25) {
					scanning = false;
					messageHandler.removeMessages(MSG_SCANTIMEOUT);
					if (deviceInfoList != null) {
						if (deviceInfoList.size() == 0) {
							Toast.makeText(context, getString(R.string.video_record_hint12), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(context, getString(R.string.video_record_hint13) + ": " + deviceInfoList.size(), Toast.LENGTH_SHORT).show();
						}
						deviceInfoList.clear();
					}
				}
				// Reset so the next manual scan starts its progress from zero.
				scanElapsedTicks = 0;
			}
		});
        bindDialog.show();

        // advances the scan progress bar every 25 ms, up to 600 ticks
        new Thread(new Runnable() {
				@Override
				public void run() {
					if (deviceInfoList != null) {
						deviceInfoList.clear();
					}
					scanning = true;
					// Stops when scanning turns false or after the count passes 600. Starting from
					// 0, that is 601 sleeps of 25 ms, about 15 s.
					while ((scanElapsedTicks <= 24 * 25) && scanning) {
						try {
							Thread.sleep(25);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						scanElapsedTicks++;
						bar.setProgress(scanElapsedTicks);
					}
					// The dialog closes by itself only when nothing was listed; otherwise it stays
					// open for a choice.
					if (deviceInfoList.size() == 0) {
						if (bindDialog != null) {
							bindDialog.dismiss();
						}
					}
				}
		}).start();
        
        Point outSize = new Point();
        this.getWindowManager().getDefaultDisplay().getSize(outSize);
        Window window = bindDialog.getWindow();  
        WindowManager.LayoutParams p = window.getAttributes();
        // Sized relative to the screen after show(). For example, 1080 × 1920 gives a dialog of
        // 864 × 1152.
        p.width = (int)(outSize.x * 0.8);
        p.height = (int)(outSize.y * 0.6);
        window.setAttributes(p);  
 }
    
	/**
	 * Only recolours the three options, green when enabled and grey when not.
	 */
	private void setBindOptionsEnabled(boolean isEnable){
	if (isEnable) {
		scanBindText.setTextColor(getResources().getColor(R.color.green_color));
		searchBindText.setTextColor(getResources().getColor(R.color.green_color));
		manualBindText.setTextColor(getResources().getColor(R.color.green_color));
	}
	 else {
		 scanBindText.setTextColor(getResources().getColor(R.color.disable_color));
		 searchBindText.setTextColor(getResources().getColor(R.color.disable_color));
		 manualBindText.setTextColor(getResources().getColor(R.color.disable_color));
	 }
	}

	
	@Override
	public void onBackPressed() {
		// Back asks for confirmation. Confirming finishes the activity and ends the process with
		// System.exit(0).
		final SweetDialog dialog = new SweetDialog(this);
		dialog.setTitleText(getString(R.string.exit));
		dialog.setConfirmButton(R.string.ok, new SweetDialog.OnButtonClickListener() {
			@Override
			public void onClick(SweetDialog d) {
				exitApp();
			}
		});
		dialog.setCancelButton(R.string.cancel, null);
		dialog.show();
	}

	public void exitApp(){
		finish();
		System.exit(0);
	}

	/**
	 * 加载字体，文字大小
	 */
	private void applyFontSettings() {
		FontTypeSetting.getInstance(this).applyTypeface
				(searchBindText);
		FontTypeSetting.getInstance(this).applyTypeface
				(manualBindText);
		FontTypeSetting.getInstance(this).applyTypeface
				(stateText);
		FontTypeSetting.getInstance(this).applyTypeface
				(scanBindText);

		SharedPreferences loginPrefs = getSharedPreferences("login", Context.MODE_PRIVATE);
		// "en" gives 20 and any other value gives 30; a missing key reads as "" and so gives 30.
		String keySwitchEngChi = loginPrefs.getString("keySwitchEngChi", "");
		float textSize = 30.0f;
		if (keySwitchEngChi.equals("en")) {
			textSize = 20.0f;
		}

		searchBindText.setTextSize(textSize);
		manualBindText.setTextSize(textSize);
		stateText.setTextSize(textSize);
		scanBindText.setTextSize(textSize);
	}

	public void onClickTestJson(View view) {
		// Opens ZTestJsonActivity.
		Intent intent = new Intent(this, ZTestJsonActivity.class);
		startActivity(intent);

	}

	private void updateDeviceList(List<String[]> deviceList) {
		// Copies only "MBC" entries into rows keyed btName and btAddr, which map to the row views
		// of the same IDs. A new adapter replaces the old one on each call.
		deviceInfoList.clear();
		for (String []deviceInfo : deviceList) {
			Map<String, String> deviceMap = new HashMap<String, String>();
			if (deviceInfo[0].startsWith("MBC")) {
				deviceMap.put("btName", deviceInfo[0]);
				deviceMap.put("btAddr", deviceInfo[1]);
				deviceInfoList.add(deviceMap);
			}
		}
		SimpleAdapter listAdapter = new SimpleAdapter(this, deviceInfoList, R.layout.btdevlist_layout,
																								 new String[] {"btName", "btAddr"}, 
																								 new int[] {R.id.btName, R.id.btAddr});
		deviceListView.setAdapter(listAdapter);

	}

	private boolean isDeviceFound(String []deviceInfo) {
		// Linear search for an entry with the same name and address; entries not of length 2 never
		// match.
		boolean hasFound = false;
		for (String []myDeviceInfo : foundDevices) {
			if (myDeviceInfo.length == 2
				&& myDeviceInfo[0].equals(deviceInfo[0])
				&& myDeviceInfo[1].equals(deviceInfo[1])) {
				 hasFound = true;
				 break;
			}
		}
		return hasFound;
	}
}
