package com.alvivel.camera;

import android.app.Application;
import android.provider.Settings;

public class AssistanApplication extends Application {

	// Whether system sound effects were on when the app started.
	private static boolean soundEffectsEnabled;

	@Override
	public void onCreate() {
		super.onCreate();
		soundEffectsEnabled = Settings.System.getInt(getContentResolver(),
				Settings.System.SOUND_EFFECTS_ENABLED, 1) != 0;
	}

	public static boolean isSoundEffectsEnabled() {
		return soundEffectsEnabled;
	}
}
