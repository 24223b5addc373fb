/*
 * Base for preference screens that switches system touch sounds off while they are shown. onStart
 * writes the setting as 0 and unloads the sound effects. onStop switches them back on only when
 * the whole app has left the foreground and AssistanApplication reports sound effects as enabled,
 * so moving to another screen of the app leaves them off.
 */
package com.alvivel.camera.ui;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.provider.Settings;
import android.util.Log;

import com.alvivel.camera.AssistanApplication;
import com.alvivel.camera.util.DrawerUtils;

public class BasePreferenceActivity extends PreferenceActivity {

	private final String tag = "BasePreferenceActivity";

	private AudioManager audioManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() { 
		super.onStart();

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// This writes the global system setting, not just a setting for this app, so the change
		// stays until onStop restores it.
		Settings.System.putInt(getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, 0);
		audioManager.unloadSoundEffects();
	}

	@Override
	protected void onStop() {
		super.onStop();

		Log.i(tag, "base onStop");
		// A stop caused by opening another of the app's screens counts as still in the foreground,
		// so sounds stay off.
		boolean isAppForeground = DrawerUtils.isAppForeground(BasePreferenceActivity.this);

		// 应用切换到后台
		if (!isAppForeground) {
			Log.i(tag, "app is on background");

			// Sounds come back only if the app's own flag says they were enabled; otherwise the 0
			// written in onStart remains.
			if (AssistanApplication.isSoundEffectsEnabled()) {
				Settings.System.putInt(getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, 1);
				audioManager.loadSoundEffects();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}
}
