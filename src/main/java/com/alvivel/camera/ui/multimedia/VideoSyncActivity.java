/*
 * Shows the videos held in MultiMediaService's media list and lets the user select, delete,
 * download and refresh them. Once the service binds, or a local broadcast carries the expected
 * value, a MediaAdapter is built over service.getMediaList(). The adapter, the delete tasks and
 * the refresh task all read and change that service list. Work that needs the glass address is
 * recorded in pendingAction. It runs at once when isGlassReady() allows, or later when
 * ipChangeReceiver gets a "glass_wifi_ap_changed" broadcast carrying an ip. In share mode the
 * selected non-"content" items are queued for download, and the pause and cancel buttons act on
 * the queued item that reports isTransferring.
 */
package com.alvivel.camera.ui.multimedia;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.solvodor.glasssync.DefaultSyncManager;

import com.alvivel.camera.R;
import com.alvivel.camera.glasslink.SettingModule;
import com.alvivel.camera.ui.gl.PanoPlayerActivity;
import com.alvivel.camera.ui.login.config.LoginDialogHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Acts as click listener for every button, download listener for the service, refresh listener for
 * both list views, and media listener for the adapter.
 */
public class VideoSyncActivity extends MediaSyncActivity implements View.OnClickListener,
		MultiMediaService.DownloadListener, MyListView.OnRefreshListener, MediaAdapter.MediaActionListener {
	private static final String TAG = "VideoSyncActivity";
	/**
	 * Its locked address is checked before any glass action; an empty string means no device is
	 * bound, and the user is asked to bind one.
	 */
	private DefaultSyncManager syncManager;
	private final int pendingLimit = 4;
	/**
	 * Glass work waiting for an address: 1 fetches the remote list, 3 deletes remotely, 4 deletes
	 * both ways, 0 means nothing is pending. Native delete sets 2, which performPendingAction only
	 * resets.
	 */
	private int pendingAction = 0;
	/**
	 * Supplies the glass ip passed to every delete and fetch.
	 */
	private SettingModule glassConnector;
	private MyListView videoListView;

	private TextView selectView;
	private TextView updateView;
	private LinearLayout deleteMenuView;
	private View bottomOperationView;

	TextView selectAllView;

	private MediaAdapter adapter;

	/**
	 * True while the queued download is paused; the pause button flips it and swaps the pause and
	 * play icons.
	 */
	private boolean isPaused = false;
	/**
	 * Tracks the select-all label so toggleSelectAll knows which way to go; the adapter can also
	 * set it through selectStateHandler.
	 */
	private boolean allSelected = false;
	/**
	 * True between pressing share and the reset done by refreshHandler or a failed enterShareMode;
	 * pause and cancel do nothing while it is false.
	 */
	private boolean isShareMode = false;
	/**
	 * Shown in place of videoListView when the media list is empty, and it keeps pull-to-refresh
	 * available there.
	 */
	private MyListView defaultVideoList;
	private Context activityContext;
	/**
	 * Handed to the service when share mode starts, so the service can end share mode through it.
	 */
	private Handler refreshHandler;
	/**
	 * Given to the adapter so it can switch the select-all label: message 1 shows deselect-all,
	 * message 0 shows select-all.
	 */
	private Handler selectStateHandler;
	private ImageView shareView;
	private ImageView pauseView;
	private ImageView cancelView;
	private ImageView deleteView;
	/**
	 * Carries the target item into deleteCurrent and the pause and cancel logic; the share-mode
	 * loops overwrite it with the last selected item that is transferring.
	 */
	private MediaData currentMedia;
	private BroadcastLoadReceiver dataReceiver;
	private MediaServiceConnection serviceConnection;
	private MultiMediaService.MediaBinder service;
	/**
	 * The download queue filled by enterShareMode. It is separate from the adapter's selection
	 * list and is cleared only by refreshHandler.
	 */
	ArrayList<MediaData> selectedVideos = new ArrayList<MediaData>();;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_media);

		// Views are looked up before the receiver is registered and the service is bound, because
		// both callbacks set adapters on videoListView.
		initViews();
		dataReceiver = new BroadcastLoadReceiver();
		IntentFilter filter = new IntentFilter("com.alvivel.camera.ui.multimedia");
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(dataReceiver, filter);

		Intent serviceIntent = new Intent(VideoSyncActivity.this, MultiMediaService.class);
		// The service is started as well as bound, so under Android's rules it keeps running after
		// onDestroy unbinds it.
		startService(serviceIntent);
		serviceConnection = new MediaServiceConnection();
		bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

		activityContext = this;

		refreshHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Message 1 also cancels every queued download; messages 0 and any other value
				// only reset the share-mode UI below.
				case 1:
					cancelAllDownloads();
					break;
				case 0:
				default:
					break;
				}
				// Restores the idle toolbar: share is lit, pause and cancel are dimmed, and delete
				// and select-all come back. The download queue is then emptied.
				isShareMode = false;
				shareView.setAlpha(1.0f);
				pauseView.setAlpha(0.2f);
				cancelView.setAlpha(0.2f);
				deleteView.setVisibility(View.VISIBLE);
				selectAllView.setVisibility(View.VISIBLE);
				selectedVideos.clear();
				// Leaves select mode only if the adapter is in it, and puts the pause icon back in
				// case a pause left the play icon showing.
				if (adapter != null && adapter.isSelectMode()) {
					selectView.setText(R.string.action_bar_select);
					updateView.setEnabled(true);
					updateView.setTextColor(getResources().getColor(R.color.action_bar_back));
					exitSelectMode();
					resetSelectAll();
					pauseView.setImageResource(R.drawable.pause);
				}
			}
		};
		selectStateHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					setDeselectAllLabel();
					break;
				case 0:
					setSelectAllLabel();
					break;
				default:
					break;
				}
			}
		};
	}

	private void initViews() {
		glassConnector = SettingModule.getInstance(this.getApplicationContext());
		deleteMenuView = (LinearLayout) findViewById(R.id.delete_menu_view);
		TextView deleteCancelView = (TextView) findViewById(R.id.delete_cancel);
		TextView deleteNativeAndRemoteView = (TextView) findViewById(R.id.delete_native_and_remote_pics);
		TextView deleteNativeView = (TextView) findViewById(R.id.delete_native_pics);
		TextView deleteRemoteView = (TextView) findViewById(R.id.delete_remote_pics);
		bottomOperationView = findViewById(R.id.operation_view_bottom);
		LinearLayout backView = (LinearLayout) findViewById(R.id.back_view);
		selectView = (TextView) findViewById(R.id.select_tv);
		updateView = (TextView) findViewById(R.id.update_tv);
		shareView = (ImageView) findViewById(R.id.share_iv);
		pauseView = (ImageView) findViewById(R.id.pause_tv);
		cancelView = (ImageView) findViewById(R.id.cancel_tv);
		selectAllView = (TextView) findViewById(R.id.select_all_tv);
		deleteView = (ImageView) findViewById(R.id.delete_iv);

		backView.setOnClickListener(this);
		selectView.setOnClickListener(this);
		updateView.setOnClickListener(this);
		shareView.setOnClickListener(this);
		pauseView.setOnClickListener(this);
		cancelView.setOnClickListener(this);
		selectAllView.setOnClickListener(this);
		deleteView.setOnClickListener(this);

		deleteNativeAndRemoteView.setOnClickListener(this);
		deleteNativeView.setOnClickListener(this);
		deleteRemoteView.setOnClickListener(this);
		deleteCancelView.setOnClickListener(this);

		syncManager = DefaultSyncManager.getDefault();
		IntentFilter intentFilter = new IntentFilter("glass_wifi_ap_changed");
		// Registered on the app context as a normal broadcast, not a local one, and unregistered
		// in onDestroy.
		registerReceiver(ipChangeReceiver, intentFilter);
		videoListView = (MyListView) findViewById(R.id.lv_video);
		// Both lists share this refresh listener, so a pull on the empty-state list also starts a
		// remote fetch.
		videoListView.setonRefreshListener(this);
		defaultVideoList = (MyListView) findViewById(R.id.default_video);
		defaultVideoList.setAdapter(new EmptyViewAdapter(this, false));
		defaultVideoList.setonRefreshListener(this);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (isShareMode) {
			cancelAllDownloads();
		}
		ArrayList<MediaData> allVideos = adapter != null ? adapter.getSelectedList() : new ArrayList<MediaData>();
		for (MediaData video : allVideos) {
			video.setSelected(false);
		}
		unbindService(serviceConnection);
		unregisterReceiver(ipChangeReceiver);
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(dataReceiver);
	}

	/**
	 * Stops the service from downloading and sets its keep-disabled flag. It then deletes every
	 * queued item whose state is not 1 through deleteCurrent(true), passing each one in
	 * currentMedia. Example: a queue with states 1, 2 and 3 deletes the second and third items
	 * from the list and the media store. An empty queue changes only the two service flags.
	 */
	private void cancelAllDownloads() {
		service.setDownloadEnabled(false);
		service.setKeepDisabled(true);
		for (MediaData video : selectedVideos) {
			currentMedia = video;
			if (currentMedia.getState() != 1) {
				deleteCurrent(true);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_view:
			// Back always cancels downloads, even outside share mode; with an empty queue only the
			// service flags change.
			cancelAllDownloads();
			finish();
			break;
		case R.id.delete_native_and_remote_pics:
			deleteNativeAndRemotePics();
			break;
		case R.id.delete_native_pics:
			deleteNativePics();
			break;
		case R.id.delete_remote_pics:
			deleteRemotePics();
			break;
		case R.id.delete_cancel:
			deleteMenuView.setVisibility(View.GONE);
			break;
		case R.id.update_tv:
			refreshRemoteList();
			break;
		case R.id.select_tv:
			// Switching select mode ends any running share first, so no queued download continues
			// without its controls.
			if (isShareMode) {
				cancelAllDownloads();
			}
			service.setUpdatePrompted(false);
			toggleSelectMode();
			break;
		case R.id.share_iv:
			// A second tap while sharing does nothing. The first tap enables downloading and hides
			// delete and select-all, since they would change the selection being downloaded. It
			// then gives the service refreshHandler and queues the selection in enterShareMode.
			if (!isShareMode) {
				service.setDownloadEnabled(true);
				service.setKeepDisabled(false);
				deleteView.setVisibility(View.GONE);
				selectAllView.setVisibility(View.GONE);
				isShareMode = true;
				pauseView.setAlpha(1.0f);
				cancelView.setAlpha(1.0f);
				shareView.setAlpha(0.2f);
				service.setHandler(refreshHandler);
				enterShareMode();
			}
			break;
		case R.id.pause_tv:
			if (isShareMode) {
				View pauseLayout = LayoutInflater.from(activityContext).inflate(R.layout.pause_dialog, null);
				final ImageView pauseButton = (ImageView) pauseLayout.findViewById(R.id.dialog_pause);
				// Resume sets the transferring item back to state 2. Pause, in the else branch,
				// sets it to 3 and opens a dialog that resumes on any dismissal.
				if (isPaused) {
					isPaused = false;
					// Picks the last selected video that reports isTransferring. If none does,
					// currentMedia keeps whatever it held before.
					for (MediaData video : selectedVideos) {
						if (video.isTransferring()) {
							currentMedia = video;
						}
					}
					currentMedia.setState(2);
					pauseView.setImageResource(R.drawable.pause);
				} else {
					isPaused = true;
					for (MediaData video : selectedVideos) {
						if (video.isTransferring()) {
							currentMedia = video;
						}
					}
					currentMedia.setState(3);
					adapter.notifyDataSetChanged();
					pauseView.setImageResource(R.drawable.play);
					AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
					builder.setView(pauseLayout);
					final AlertDialog dialog = builder.show();
					dialog.setCanceledOnTouchOutside(false);
					// The button resumes and dismisses, and the dismiss listener below then runs
					// too, repeating the same assignments.
					pauseButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							isPaused = false;
							for (MediaData video : selectedVideos) {
								if (video.isTransferring()) {
									currentMedia = video;
								}
							}
							currentMedia.setState(2);
							pauseView.setImageResource(R.drawable.pause);
							dialog.dismiss();
						}
					});
					// Covers every way the dialog can close, so the download never stays paused
					// after it is gone.
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialogInterface) {
							isPaused = false;
							for (MediaData video : selectedVideos) {
								if (video.isTransferring()) {
									currentMedia = video;
								}
							}
							currentMedia.setState(2);
							pauseView.setImageResource(R.drawable.pause);
						}
					});
				}
			}
			break;

		case R.id.cancel_tv:
			// Sets the transferring item to state 3 while the dialog is open. Cancel puts it back
			// to 2. Cancel-current disables downloading and deletes only currentMedia. Cancel-all
			// runs cancelAllDownloads over the whole queue.
			if (isShareMode) {
				for (MediaData video : selectedVideos) {
					if (video.isTransferring()) {
						currentMedia = video;
					}
				}
				service.setKeepDisabled(false);
				currentMedia.setState(3);
				AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
				builder.setTitle(getString(R.string.reg_hint))
						.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Toast.makeText(VideoSyncActivity.this, getString(R.string.cancel), Toast.LENGTH_SHORT)
										.show();
								dialog.dismiss();
								currentMedia.setState(2);
							}
						})
						.setPositiveButton(getString(R.string.download_cancel_current),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Toast.makeText(VideoSyncActivity.this, getString(R.string.video_play_hint9),
												Toast.LENGTH_SHORT).show();
										dialog.dismiss();
										service.setDownloadEnabled(false);
										deleteCurrent(true);
										isPaused = false;
										pauseView.setImageResource(R.drawable.pause);
									}
								})
						.setNeutralButton(getString(R.string.download_cancel_all),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Toast.makeText(VideoSyncActivity.this, getString(R.string.video_play_hint10),
												Toast.LENGTH_SHORT).show();
										dialog.dismiss();

										cancelAllDownloads();
									}
								}).create();
				// With cancelling turned off, a back press cannot close the dialog, so one of the
				// three buttons must decide the state of currentMedia.
				builder.setCancelable(false);
				builder.show();
			}
			break;
		case R.id.select_all_tv:
			toggleSelectAll();
			break;
		case R.id.delete_iv:
			showDeleteMenu();
			break;
		default:
			break;
		}
	}

	/**
	 * Native deletion needs no bound device, so it runs at once with whatever ip the connector
	 * holds, and the remote task is not started.
	 */
	private void deleteNativePics() {
		deleteMenuView.setVisibility(View.GONE);
		String ip;
		pendingAction = 2;
		ip = glassConnector.getIp();
		deleteSelected(ip, "videos", ".thumbnails", true, false);

	}

	/**
	 * Needs a bound device. Otherwise it records action 3, which runs now if the glass is ready or
	 * later from ipChangeReceiver.
	 */
	private void deleteRemotePics() {
		deleteMenuView.setVisibility(View.GONE);
		String address = syncManager.getLockedAddress(); // get locked address
		if (address.equals("")) {
			Toast.makeText(this, R.string.bind_devices, Toast.LENGTH_LONG).show();
		} else {
			pendingAction = 3;
			performPendingAction();
		}
	}

	private void deleteNativeAndRemotePics() {
		deleteMenuView.setVisibility(View.GONE);
		String address = syncManager.getLockedAddress(); // get locked address
		if (address.equals("")) {
			Toast.makeText(this, R.string.bind_devices, Toast.LENGTH_LONG).show();
		} else {
			pendingAction = 4;
			performPendingAction();
		}
	}

	/**
	 * When the glass is not ready, pendingAction keeps its value and ipChangeReceiver calls this
	 * again once an ip arrives. When ready, the action runs and is reset to 0.
	 */
	private void performPendingAction() {
		String ip;
		if (isGlassReady()) {
			ip = glassConnector.getIp();
			if (pendingAction == 3) {
				deleteSelected(ip, "videos", ".thumbnails", false, true);
			}
			if (pendingAction == 4) {
				deleteSelected(ip, "videos", ".thumbnails", true, true);
			}
			pendingAction = 0;
		}
	}

	/**
	 * Shows the bottom toolbar and puts the adapter and list into select mode; it expects the
	 * adapter to exist, which toggleSelectMode checks.
	 */
	private void enterSelectMode() {
		bottomOperationView.setVisibility(View.VISIBLE);
		adapter.setSelectMode(true);
		videoListView.setSelectState(true);
	}

	/**
	 * Does nothing at all if the service has no list. Otherwise it unmarks every item, hides the
	 * toolbar and empties the adapter's selection.
	 */
	private void exitSelectMode() {
		ArrayList<MediaData> allVideos = service.getMediaList();
		if (allVideos != null) {
			for (MediaData video : allVideos) {
				video.setSelected(false);
			}
			bottomOperationView.setVisibility(View.GONE);
			adapter.setSelectMode(false);
			videoListView.setSelectState(false);
			adapter.getSelectedList().clear();
		}
	}

	private void enterShareMode() {
		ArrayList<MediaData> selectedVideos = adapter.getSelectedList();
		if (selectedVideos == null || selectedVideos.size() == 0) {
			deleteView.setVisibility(View.VISIBLE);
			selectAllView.setVisibility(View.VISIBLE);
			isShareMode = false;
			shareView.setAlpha(1.0f);
			pauseView.setAlpha(0.2f);
			cancelView.setAlpha(0.2f);
			Toast.makeText(this, R.string.select_video_toast, Toast.LENGTH_SHORT).show();
		} else {
			for (MediaData video : selectedVideos) {
				if (!video.getFilePath().substring(0, 7).equals("content")) {
					this.selectedVideos.add(video);
					updateMediaState(video);
				}
			}
			if (this.selectedVideos.size() != 0) {
				// The last queued item's file name is passed as the current video name.
				String fileName = this.selectedVideos.get(this.selectedVideos.size() - 1).getFileName();
				service.setCurrentVideoName(fileName);
			} else {
				deleteView.setVisibility(View.VISIBLE);
				selectAllView.setVisibility(View.VISIBLE);
				isShareMode = false;
				shareView.setAlpha(1.0f);
				pauseView.setAlpha(0.2f);
				cancelView.setAlpha(0.2f);
				Toast.makeText(this, R.string.select_video_toast1, Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Marks every item in the service list and adds each one missing from the adapter's selection,
	 * so pressing it twice adds no duplicates.
	 */
	private void selectAllItems() {
		if (service != null) {
			ArrayList<MediaData> allVideos = service.getMediaList();
			if (allVideos != null && adapter != null) {
				for (MediaData video : allVideos) {
					video.setSelected(true);
					if (!adapter.getSelectedList().contains(video)) {
						adapter.getSelectedList().add(video);
					}
				}
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Unmarks every item and removes it from the adapter's selection; items already absent are
	 * skipped by the contains check.
	 */
	private void deselectAllItems() {
		if (service != null) {
			ArrayList<MediaData> allVideos = service.getMediaList();
			if (allVideos != null && adapter != null) {
				for (MediaData video : allVideos) {
					video.setSelected(false);
					if (adapter.getSelectedList().contains(video)) {
						adapter.getSelectedList().remove(video);
					}
				}
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Opens the delete menu only when something is selected; with nothing selected a toast is
	 * shown instead.
	 */
	private void showDeleteMenu() {
		if (adapter != null) {
			ArrayList<MediaData> selectedVideos = adapter.getSelectedList();
			if (selectedVideos != null) {
				if (selectedVideos.size() == 0) {
					Toast.makeText(this, R.string.select_video_toast, Toast.LENGTH_SHORT).show();
				} else {
					deleteMenuView.setVisibility(View.VISIBLE);
				}
			}

		}
	}

	/**
	 * Called through selectStateHandler when the adapter reports that everything is now selected.
	 */
	private void setDeselectAllLabel() {
		allSelected = true;
		selectAllView.setText(R.string.deselect_all);
		selectAllView.setTextColor(getResources().getColor(R.color.action_bar_back));
	}

	private void setSelectAllLabel() {
		allSelected = false;
		selectAllView.setText(R.string.select_all);
		selectAllView.setTextColor(getResources().getColor(R.color.action_bar_back));
	}

	/**
	 * Deletes the selected videos natively, on the glass, or both. Native
	 * videos are removed from the media store; remote videos and their
	 * thumbnails are removed through the service.
	 * 
	 * @param ip
	 *            ip of the glass holding the remote files
	 * @param path
	 *            the path of multimedia files
	 * @param thumnailPath
	 *            the path of multimedia thumbnails
	 * @param delNative
	 *            whether delete native list
	 * @param delRemote
	 *            whether delete remote list
	 **/
	public void deleteSelected(String ip, String path, String thumnailPath, boolean delNative, boolean delRemote) {
		// Splits the selection by path: "content" paths go to the native list, all others to the
		// remote list. The remote task does not take remoteVideos. It copies the whole adapter
		// selection in onPreExecute, which execute runs at once on this thread. The service list
		// then loses the chosen items right away, without waiting for either task.
		if (adapter != null) {
			ArrayList<MediaData> selectedVideos = adapter.getSelectedList();
			ArrayList<MediaData> nativeVideos = new ArrayList<MediaData>();
			ArrayList<MediaData> remoteVideos = new ArrayList<MediaData>();
			if (selectedVideos != null) {
				for (MediaData albumItem : selectedVideos) {
					String filePath = albumItem.getFilePath();
					if (filePath.substring(0, 7).equals("content")) {
						nativeVideos.add(albumItem);
					} else {
						remoteVideos.add(albumItem);
					}
				}
			}
			if (delNative) {
				new DeleteNativeVideosTask().execute(nativeVideos);
			}
			if (delRemote) {
				new DeleteRemoteVideosTask().execute(new String[] { ip, path, thumnailPath });
			}
			if (service != null) {
				ArrayList<MediaData> allVideos = service.getMediaList();
				if (allVideos != null) {
					if (delNative) {
						allVideos.removeAll(nativeVideos);
					}
					if (delRemote) {
						allVideos.removeAll(remoteVideos);
					}
					// Switches to the empty-state view as soon as the last item is removed.
					if (allVideos.size() == 0) {
						showEmptyList();
					}
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Wraps currentMedia in a one-item list and reuses the native-delete task. With delNative
	 * false nothing is removed, and only the empty check and adapter refresh remain.
	 */
	public void deleteCurrent(boolean delNative) {
		if (adapter != null) {
			ArrayList<MediaData> selectedVideos = new ArrayList<MediaData>();
			selectedVideos.add(currentMedia);
			if (currentMedia != null && selectedVideos != null) {
				if (service != null) {
					ArrayList<MediaData> allVideos = service.getMediaList();
					if (allVideos != null) {
						if (delNative) {
							allVideos.removeAll(selectedVideos);
							new DeleteNativeVideosTask().execute(selectedVideos);
						}
						if (allVideos.size() == 0) {
							showEmptyList();
						}
					}
				}
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onMediaChosen(MediaData item) {
		Toast.makeText(this, getString(R.string.video_play_hint7), Toast.LENGTH_SHORT).show();
		openPlayer(item);

	}

	/**
	 * Marks the item with state 2 before asking the service to download it; with no bound service
	 * only the state changes.
	 */
	public void updateMediaState(MediaData item) {
		item.setState(2);
		if (service != null) {
			service.downloadVideo(item);
		}
	}

	/**
	 * The same file path is sent as both "path" and "url", and the play list is saved before the
	 * player starts.
	 */
	public void openPlayer(MediaData item) {
		String url = item.getFilePath();
		Intent intent = new Intent(this, PanoPlayerActivity.class);
		LoginDialogHelper.savePlayList(VideoSyncActivity.this, url, item.getFilePath(), item.getFileName());
		intent.putExtra("imageMode", false);
		intent.putExtra("path", url);
		intent.putExtra("url", url);
		startActivity(intent);
	}

	/**
	 * Delete native video.
	 * 
	 */
	private class DeleteNativeVideosTask extends AsyncTask<ArrayList<MediaData>, Void, Void> {
		ArrayList<MediaData> videos;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (adapter != null) {
				videos = adapter.getSelectedList();
			}

		}

		@Override
		protected Void doInBackground(ArrayList<MediaData>... params) {
			if (params != null) {
				// Only the first argument is read; execute is always given one list here.
				for (MediaData video : params[0]) {
					// Matches every media store row whose _data ends in "IGlass/Video/" plus the
					// item's file name. A count of zero or less is only logged, and the loop goes on.
					if (getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data LIKE ? ",
							new String[] { "%IGlass/Video/" + video.getFileName() }) <= 0) {
						Log.e(TAG, "-------delete video faild");
					}
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (videos != null) {
				videos.clear();
			}
			Log.i(TAG, "-------deleteNative onPostExecute");
			if (adapter != null) {
				if (adapter.isSelectMode()) {
					selectView.setText(R.string.action_bar_select);
					updateView.setEnabled(true);
					updateView.setTextColor(getResources().getColor(R.color.action_bar_back));
					exitSelectMode();
					resetSelectAll();
				}
			}
		}

	}

	/**
	 * Takes {ip, video directory, thumbnail directory}. It deletes the copied selection from the
	 * video directory, then each matching thumbnail from the thumbnail directory.
	 */
	private class DeleteRemoteVideosTask extends AsyncTask<String, Void, Void> {

		ArrayList<MediaData> videos;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (adapter != null) {
				// A copy, so clearing the adapter's selection in the native task cannot empty this
				// list before doInBackground reads it.
				videos = new ArrayList<MediaData>(adapter.getSelectedList());
			}

		}

		@Override
		protected Void doInBackground(String... str) {

			String ip;
			String srcDir;
			String dstDir;
			ArrayList<MediaData> mediaList = new ArrayList<MediaData>();
			ip = str[0];
			srcDir = str[1];
			dstDir = str[2];
			if (service != null && videos != null && mediaList != null) {
				service.deleteRemoteMediaFiles(ip, srcDir, videos);
				for (int i = 0; i < videos.size(); i++) {
					MediaData thumItem = new MediaData();
					MediaData videoItem = videos.get(i);
					if (videoItem != null && thumItem != null) {
						String path = videoItem.fileName;
						// Builds the thumbnail name from the video name. Example: "clip.mp4" gives
						// tag "mp4" and base "clip", so the name becomes "clip_mp4_thumb.jpg".
						String videoTag = path.substring(path.lastIndexOf(".") + 1, path.length());
						thumItem.fileName = path.substring(0, path.lastIndexOf("."));
						thumItem.fileName = thumItem.fileName + "_" + videoTag + "_thumb.jpg";
						mediaList.add(thumItem);
					}
				}
				service.deleteRemoteMediaFiles(ip, dstDir, mediaList);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (videos != null) {
				videos.clear();
			}
			Log.i(TAG, "-------onPostExecute");
			if (adapter != null) {
				if (adapter.isSelectMode()) {
					selectView.setText(R.string.action_bar_select);
					updateView.setEnabled(true);
					updateView.setTextColor(getResources().getColor(R.color.action_bar_back));
					exitSelectMode();
					resetSelectAll();
				}
			}
		}
	}

	/**
	 * Resets select mode and the toolbar, then swaps in the empty-state list.
	 */
	private void showEmptyList() {
		selectView.setText(R.string.action_bar_select);
		updateView.setEnabled(true);
		updateView.setTextColor(getResources().getColor(R.color.action_bar_back));
		bottomOperationView.setVisibility(View.GONE);
		videoListView.setSelectState(false);
		adapter.setSelectMode(false);
		defaultVideoList.setVisibility(View.VISIBLE);
		videoListView.setVisibility(View.INVISIBLE);
	}

	/**
	 * task that gets all the video from glass
	 */
	private class RemoteVideoListTask extends AsyncTask<String, Void, String> {
		// Fetched in the background and merged on the main thread, since the adapter shows the list it joins.
		private ArrayList<MediaData> remoteVideoList;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress(VideoSyncActivity.this.getResources().getString(R.string.getting_glass_video_list));
		}

		@Override
		protected String doInBackground(String... str) {
			String ip = null;
			if (service != null) {
				ip = str[0];
				remoteVideoList = service.fetchRemoteMediaList(ip, "videos");
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			hideProgress();
			if (service != null) {
				ArrayList<MediaData> videoList = service.getMediaList();
				if (videoList != null && videoList.size() != 0) {
					for (int i = 0; i < videoList.size(); i++) {
						MediaData videoItem = videoList.get(i);
						if (videoItem != null) {
							int state = videoItem.getState();
							if (state == 0) {
								// Removing shifts the next item into index i, so i is stepped back
								// to check that slot again. Example: states [0, 2, 0] remove the
								// first item, keep the 2, then remove the last, leaving one item.
								service.removeMedia(i--);
							}
						}
					}
				}
				if (remoteVideoList != null && remoteVideoList.size() != 0) {
					for (MediaData media : remoteVideoList) {
						service.addMedia(media);
					}
				}
				Log.d(TAG, "==================>>>mService.getRemoteVideoList().size()= " + videoList.size());
				System.out.flush();
			}
			Log.d(TAG, "=============MESSAGE_UPDATE_SHOW_VIDEO_LIST===========>>> 111111");
			System.out.flush();
			messageHandler.sendEmptyMessage(4);
			Log.i(TAG, "--GetRemoteVideoListTask onPostExecute--");
		}
	}

	/**
	 * this broadcast receiver monitor the ap's state that connected to glass.
	 * such as connected or disconnected.
	 */
	private BroadcastReceiver ipChangeReceiver = new BroadcastReceiver() {
		// An ip in the broadcast means the glass address is known. A pending fetch is posted as
		// message 2, and other pending actions run through performPendingAction. A missing ip only
		// hides progress and warns.
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "onReceive: " + intent.getAction());
			if ("glass_wifi_ap_changed".equals(intent.getAction())) {
				String ip = intent.getStringExtra("ip");
				if (ip != null) {
					hideProgress();
					if (pendingAction == 1) {// get remote video list
						Message msg = messageHandler.obtainMessage(2, ip);
						messageHandler.sendMessage(msg);
						pendingAction = 0;
					} else if (pendingAction != 0) {
						performPendingAction();
					}
				} else {
					hideProgress();
					Toast.makeText(VideoSyncActivity.this, R.string.glass_wifi_ap_disconnected, Toast.LENGTH_SHORT)
							.show();
					Log.i(TAG, "Glass'wifiAp disconnected!---------");
				}
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 4:
				showVideoList();
				break;
			case 2:
				String ip = (String) msg.obj;
				// Only the first element is read by the task; the two nulls just fill the array.
				new RemoteVideoListTask().execute(new String[] { ip, null, null });
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Swaps between the empty and normal lists by size. A non-empty list is sorted, reversed and
	 * redrawn.
	 */
	private void showVideoList() {
		if (service != null && adapter != null) {
			ArrayList<MediaData> videoList = service.getMediaList();
			Log.d(TAG, "==========mHandler(mService)========>>>size= " + videoList.size());
			System.out.flush();
			if (videoList != null) {
				if (videoList.size() <= 0) {
					defaultVideoList.setVisibility(View.VISIBLE);
					videoListView.setVisibility(View.GONE);
				} else {
					defaultVideoList.setVisibility(View.GONE);
					videoListView.setVisibility(View.VISIBLE);
					// Sorts the service's list in place by file name and then reverses it,
					// giving descending order: "b.mp4" before "a.mp4". The adapter holds this same
					// list, so notifyDataSetChanged shows the new order.
					Collections.sort(videoList, new Comparator<Object>() {

						@Override
						public int compare(Object lhs, Object rhs) {
							return compareVideos((MediaData) lhs, (MediaData) rhs);
						}

						public int compareVideos(MediaData mediaData1, MediaData mediaData2) {
							return mediaData1.fileName.compareTo(mediaData2.fileName);
						}
					});
					Collections.reverse(videoList);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * video list refresh listener
	 */
	@Override
	public void onRefresh() {
		String address = syncManager.getLockedAddress(); // get locked address
		if (address.equals("")) {
			Toast.makeText(this, R.string.bind_devices, Toast.LENGTH_LONG).show();
		} else if (isBluetoothConnected()) {
			pendingAction = 1;
			connectGlass();
		} else {
			showSweetDialog(getString(R.string.bluetooth_error));
		}
		if (defaultVideoList.getVisibility() == View.VISIBLE) {
			defaultVideoList.finishRefresh();
		} else {
			videoListView.finishRefresh();
		}
	}

	/**
	 * Rebuilds the adapter over the service list, in the same way as onServiceConnected, but only
	 * when "extra_data" equals the fixed value checked below and the service is bound.
	 */
	class BroadcastLoadReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String data = intent.getStringExtra("extra_data");
			System.out.println("=============value via broadcast: =============" + data);
			if (data.equals("12345")) {
				if (service != null) {
					ArrayList<MediaData> mediaList = service.getMediaList();
					if (mediaList != null) {
						adapter = new MediaAdapter(VideoSyncActivity.this, mediaList, true);
						if (adapter != null) {
							adapter.setMediaListener(VideoSyncActivity.this);
							videoListView.setAdapter(adapter);
							System.out.println("========444444444444===BroadcastReceiver==ForFisrtLoading=======>>>>"
									+ mediaList.size());
							if (mediaList.size() != 0) {
								defaultVideoList.setVisibility(View.GONE);
								videoListView.setVisibility(View.VISIBLE);
							}
						}
						adapter.setHandler(selectStateHandler);
					}
				}
			}
		}

	}

	/**
	 * Redraws the rows when the service reports a download status change, so states and progress
	 * stay current.
	 */
	@Override
	public void onStatusChanged(int status) {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Flips between selecting and deselecting everything, and keeps allSelected and the label in
	 * step.
	 */
	private void toggleSelectAll() {
		if (!allSelected) {
			selectAllItems();
			allSelected = true;
			selectAllView.setText(R.string.deselect_all);
			selectAllView.setTextColor(getResources().getColor(R.color.action_bar_back));
		} else {
			deselectAllItems();
			allSelected = false;
			selectAllView.setText(R.string.select_all);
			selectAllView.setTextColor(getResources().getColor(R.color.action_bar_back));
		}
	}

	/**
	 * Only acts when the label shows deselect-all, putting back select-all after select mode ends.
	 */
	private void resetSelectAll() {
		if (allSelected) {
			allSelected = false;
			selectAllView.setText(R.string.select_all);
			selectAllView.setTextColor(getResources().getColor(R.color.action_bar_back));
		}
	}

	/**
	 * Refresh is disabled and greyed while selecting, so a fetch cannot change the list under an
	 * active selection. Leaving select mode turns it back on.
	 */
	private void toggleSelectMode() {
		if (adapter != null) {
			if (adapter.isSelectMode()) {
				selectView.setText(R.string.action_bar_select);
				updateView.setEnabled(true);
				updateView.setTextColor(getResources().getColor(R.color.action_bar_back));
				exitSelectMode();
				resetSelectAll();
			} else {
				selectView.setText(R.string.select_cancel);
				updateView.setEnabled(false);
				updateView.setTextColor(getResources().getColor(R.color.update_media));
				enterSelectMode();
			}
		}
	}

	/**
	 * Does the same checks as onRefresh but also guards a null manager or address, and stops no
	 * refresh indicator.
	 */
	private void refreshRemoteList() {
		if (syncManager != null) {
			String address = syncManager.getLockedAddress();
			if (address != null) {
				if (address.equals("")) { // no bound device
					Toast.makeText(VideoSyncActivity.this, R.string.bind_devices, Toast.LENGTH_LONG).show();
				} else {
					if (isBluetoothConnected()) {
						pendingAction = 1;
						connectGlass();
					} else {
						showSweetDialog(getString(R.string.bluetooth_error));
					}
				}
			}
		}
	}

	public class MediaServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			Log.d(TAG, "onServiceConnected +++++++++++");
			// Stores the binder for every later service call. It then registers this activity for
			// download callbacks and builds the adapter over the service's list.
			service = (MultiMediaService.MediaBinder) binder;
			if (service != null) {
				service.setDownloadListener(VideoSyncActivity.this);
				ArrayList<MediaData> mediaList = service.getMediaList();
				if (mediaList != null) {
					adapter = new MediaAdapter(VideoSyncActivity.this, mediaList, true);
					if (adapter != null) {
						adapter.setMediaListener(VideoSyncActivity.this);
						videoListView.setAdapter(adapter);
						System.out.println("========55555555555============>>>>" + mediaList.size());
						if (mediaList.size() != 0) {
							defaultVideoList.setVisibility(View.GONE);
							videoListView.setVisibility(View.VISIBLE);
						}
					}
					adapter.setHandler(selectStateHandler);
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// Only logs; service keeps the old binder.
			Log.e(TAG, "onServiceDisconnected +++++++++++");
		}
	}
}
