package com.mc.lg;

/** Another name of {@link AppManager}: ActivityManager.getInstance() is the same registry. */
public class ActivityManager extends AppManager {
	private ActivityManager() {
	}
}
