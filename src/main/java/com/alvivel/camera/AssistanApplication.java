package com.alvivel.camera;

import android.app.Application;
import android.provider.Settings;

import cn.solvodor.glasssync.DefaultSyncManager;

import com.alvivel.camera.glasslink.PowerStorageModule;
import com.alvivel.camera.glasslink.SettingModule;
import com.alvivel.camera.glasslink.UpdateModule;
import com.alvivel.camera.util.PrefsHelper;

public class AssistanApplication extends Application {

	// Whether system sound effects were on when the app started.
	private static boolean soundEffectsEnabled;

	@Override
	public void onCreate() {
		super.onCreate();
		soundEffectsEnabled = Settings.System.getInt(getContentResolver(),
				Settings.System.SOUND_EFFECTS_ENABLED, 1) != 0;
		// The sync layer, then the modules, so they are registered before the glasses connect.
		new CameraEnvironment(this);
		new DefaultSyncManager(this);
		PrefsHelper.getInstance(this);
		SettingModule.getInstance(this);
		PowerStorageModule.getInstance(this);
		UpdateModule.getInstance(this);
	}

	public static boolean isSoundEffectsEnabled() {
		return soundEffectsEnabled;
	}
}
