package com.mc.lg;

/** Another name of {@link AppManager}: ActivityTracker.getInstance() is the same registry. */
public class ActivityTracker extends AppManager {
	private ActivityTracker() {
	}
}
