/*
 * Builds the side menu. The layout variant comes from "loginColor" in the "commonsetting"
 * preferences, and which items show depends on whether DefaultSyncManager holds a locked address.
 * Clicks are dispatched by view id to other activities, the unbind dialog or the logout dialog.
 * initTextViews sets the typeface on the menu labels and sets their size from the saved language.
 * Logout resets the stored login keys and finishes the host activity.
 */
package com.alvivel.camera.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solvodor.glasssync.DefaultSyncManager;

import com.alvivel.camera.R;
import com.alvivel.camera.ui.extra3.album.SyncAndPlayOnCamActivity;
import com.alvivel.camera.ui.extra3.custom.CircleImage;
import com.alvivel.camera.ui.extra3.fontsetting.FontTypeSetting;
import com.alvivel.camera.ui.login.config.LoginDialogHelper;
import com.alvivel.camera.ui.multimedia.VideoSyncActivity;
import com.alvivel.camera.util.UnbindController;
import com.alvivel.camera.util.sweetdialog.SweetDialog;

public class LeftMenuFragment extends Fragment implements View.OnClickListener {

	private LinearLayout liveLayout;
	private LinearLayout unbindLayout;
	private LinearLayout syncPhotoLayout;
	private LinearLayout syncVideoLayout;
	private LinearLayout manualLayout;
	private LinearLayout remoteLiveLayout;
	private LinearLayout logoutLayout;
	private LinearLayout albumOnCamLayout;
	private LinearLayout screenLayout;
	private TextView bindStateView;
	private CircleImage headerImage;
	/**
	 * Used only for styling in initTextViews. bindStateTitle and bindStateView both resolve to
	 * R.id.bind_state, the same view.
	 */
	private TextView bindStateTitle, cameraLiveText, aboutText, unbindText, manualText, syncPhotoText, syncVideoText, remoteLiveText, logoutText, albumOnCamText, userIntroText;

	private DefaultSyncManager syncManager;
	private final String tag = "MenuLeftFragment";

	private LoginDialogHelper loginController;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		SharedPreferences settingsPref = getActivity().getSharedPreferences("commonsetting", Context.MODE_PRIVATE);
		// 0 is also the fallback when no color was saved, which selects the default layout.
		int loginColor = settingsPref.getInt("loginColor", 0);
		View view = inflateMenu(inflater, container, loginColor);

		bindStateView = (TextView) view.findViewById(R.id.bind_state);
		headerImage = (CircleImage) view.findViewById(R.id.bind_header);
		liveLayout = (LinearLayout) view.findViewById(R.id.live);
		screenLayout = (LinearLayout) view.findViewById(R.id.screen);
		unbindLayout = (LinearLayout) view.findViewById(R.id.unbind_view);
		syncPhotoLayout = (LinearLayout) view.findViewById(R.id.sync_photo_view);
		syncVideoLayout = (LinearLayout) view.findViewById(R.id.sync_video_view);
		manualLayout = (LinearLayout) view.findViewById(R.id.manual_view);
		remoteLiveLayout = (LinearLayout) view.findViewById(R.id.remote_live_view);
		logoutLayout = (LinearLayout) view.findViewById(R.id.logout_view);
		albumOnCamLayout = (LinearLayout) view.findViewById(R.id.albumOnCam_view);
		initTextViews(view);

		liveLayout.setOnClickListener(this);
		screenLayout.setOnClickListener(this);
		unbindLayout.setOnClickListener(this);
		syncVideoLayout.setOnClickListener(this);
		syncPhotoLayout.setOnClickListener(this);
		manualLayout.setOnClickListener(this);
		remoteLiveLayout.setOnClickListener(this);
		logoutLayout.setOnClickListener(this);
		albumOnCamLayout.setOnClickListener(this);
		syncManager = DefaultSyncManager.getDefault();
		// An empty locked address means nothing is bound: the unbind state text and the launch
		// image are shown. Otherwise the screen item is hidden, and live and unbind are made
		// visible with an optional header image.
		if (syncManager.getLockedAddress().equals("")) {
			bindStateView.setText(R.string.state_unbind);
			headerImage.setImageResource(R.drawable.launch);
		} else {
			screenLayout.setVisibility(View.GONE);
			bindStateView.setText(R.string.state_bind);
			String pathHeader = settingsPref.getString("headIconPath", "");
			if (pathHeader != null && !pathHeader.equals("")) {
				// decodeFile returns null for a missing or undecodable file, and the header then
				// keeps its layout image.
				Bitmap mBitmap = BitmapFactory.decodeFile(pathHeader);
				if (mBitmap != null)
					headerImage.setImageBitmap(mBitmap);
			}
			// Set only in the bound branch; when nothing is bound, both keep whatever visibility
			// the layout declares.
			liveLayout.setVisibility(View.VISIBLE);
			unbindLayout.setVisibility(View.VISIBLE);
		}

		// Used by the logout confirm handler to show its result toast.
		loginController = new LoginDialogHelper(getActivity());

		return view;
	}

	@Override
	public void onClick(View v) {
		// Ids with no case fall to default and are ignored. Among the views registered here, that
		// covers screen, sync_photo_view, remote_live_view and user_intro.
		switch (v.getId()) {
		case R.id.sync_video_view:
			startActivity(new Intent(getActivity(), VideoSyncActivity.class));
			break;
		case R.id.albumOnCam_view:
			// The stored remote play list is cleared and the remote status flag set to true before
			// the album activity starts.
			LoginDialogHelper.clearRemotePlayList(getActivity());
			LoginDialogHelper.saveRemoteStatus(getActivity(), true);
			// start browsing camera album
			startActivity(new Intent(getActivity(), SyncAndPlayOnCamActivity.class));
			break;
		case R.id.live:
			startActivity(new Intent(getActivity(), CameraLiveActivity.class));
			break;
		case R.id.manual_view:
			startActivity(new Intent(getActivity(), AssistantManualActivitySimple.class));
			break;
		case R.id.unbind_view:
			new UnbindController(getActivity()).showUnbindDialog();
			break;
		case R.id.logout_view:
			showLogoutDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * Values 0 to 3 select four layout variants, and any other value uses the default. For
	 * example, 2 inflates layout_menu_y and 7 falls back to layout_menu.
	 */
	private View inflateMenu(LayoutInflater inflater, ViewGroup container, int loginColor) {
		View view;
		switch (loginColor) {
		case 0:
			view = inflater.inflate(R.layout.layout_menu, container, false);
			break;
		case 1:
			view = inflater.inflate(R.layout.layout_menu_b, container, false);
			break;
		case 2:
			view = inflater.inflate(R.layout.layout_menu_y, container, false);
			break;
		case 3:
			view = inflater.inflate(R.layout.layout_menu_p, container, false);
			break;
		default:
			view = inflater.inflate(R.layout.layout_menu, container, false);
			break;
		}
		return view;
	}

	private void initTextViews(View view) {
		bindStateTitle = (TextView) view.findViewById(R.id.bind_state);
		FontTypeSetting.getInstance(getActivity()).applyTypeface(bindStateTitle);
		// set text views
		syncPhotoText = (TextView) view.findViewById(R.id.sync_photo);
		syncVideoText = (TextView) view.findViewById(R.id.sync_video);
		cameraLiveText = (TextView) view.findViewById(R.id.camera_live);
		manualText = (TextView) view.findViewById(R.id.manual);
		aboutText = (TextView) view.findViewById(R.id.about);
		unbindText = (TextView) view.findViewById(R.id.unbind);
		logoutText = (TextView) view.findViewById(R.id.logout);
		albumOnCamText = (TextView) view.findViewById(R.id.albumOnCam);
		remoteLiveText = (TextView) view.findViewById(R.id.remote_live);
		userIntroText = (TextView) view.findViewById(R.id.user_intro);
		// Registered for clicks, but its id has no case in onClick.
		userIntroText.setOnClickListener(this);
		// set font type
		FontTypeSetting.getInstance(getActivity()).applyTypeface(syncPhotoText);
		FontTypeSetting.getInstance(getActivity()).applyTypeface(syncVideoText);
		FontTypeSetting.getInstance(getActivity()).applyTypeface(cameraLiveText);
		FontTypeSetting.getInstance(getActivity()).applyTypeface(manualText);
		FontTypeSetting.getInstance(getActivity()).applyTypeface(aboutText);
		FontTypeSetting.getInstance(getActivity()).applyTypeface(unbindText);
		FontTypeSetting.getInstance(getActivity()).applyTypeface(logoutText);
		FontTypeSetting.getInstance(getActivity()).applyTypeface(albumOnCamText);
		FontTypeSetting.getInstance(getActivity()).applyTypeface(remoteLiveText);
		FontTypeSetting.getInstance(getActivity()).applyTypeface(userIntroText);

		String lang = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE).getString("keySwitchEngChi", "");
		// "en" gives 18 and every other value, including the empty default, gives 25, in the
		// scaled-pixel unit of setTextSize(float). bindStateTitle and userIntroText keep their
		// layout sizes.
		float size = 25;
		if (lang.equals("en"))
			size = 18;
		// set text font size
		syncPhotoText.setTextSize(size);
		syncVideoText.setTextSize(size);
		cameraLiveText.setTextSize(size);
		manualText.setTextSize(size);
		aboutText.setTextSize(size);
		unbindText.setTextSize(size);
		logoutText.setTextSize(size);
		albumOnCamText.setTextSize(size);
		remoteLiveText.setTextSize(size);

	}

	/**
	 * On confirm, both login flags become "false" and the username and password are blanked. These
	 * are the keys LaunchActivity.checkLoginState reads, so the next launch goes to LoginAct. The
	 * edits are handed uncommitted to showCommitToast with two message strings, then the host
	 * activity finishes. Cancel has no listener and only closes the dialog.
	 */
	private void showLogoutDialog() {
		final SweetDialog logoutDialog = new SweetDialog(getActivity());
		logoutDialog.setTitle(getString(R.string.logout));
		logoutDialog.setConfirmButton(R.string.ok, new SweetDialog.OnButtonClickListener() {

			@Override
			public void onClick(SweetDialog sweetDialog) {
				SharedPreferences loginPrefs = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
				SharedPreferences.Editor loginPrefsEdit = loginPrefs.edit();
				loginPrefsEdit.putString("keyChecked", "false");
				loginPrefsEdit.putString("loginChecked", "false");
				loginPrefsEdit.putString("keyUsername", "");
				loginPrefsEdit.putString("keyPassword", "");
				loginController.showCommitToast(LeftMenuFragment.this.getActivity(), loginPrefsEdit, getString(R.string.reg_short_hint012), getString(R.string.reg_short_hint013));
				logoutDialog.dismiss();
				LeftMenuFragment.this.getActivity().finish();
			}
		});
		logoutDialog.setCancelButton(R.string.cancel, null);
		logoutDialog.show();
	}
}
