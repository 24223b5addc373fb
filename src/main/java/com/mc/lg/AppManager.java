package com.mc.lg;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The one registry of open screens. ActivityStack, ActivityTracker, ActivityManager and
 * ActivityCollector are other names of it: their getInstance() returns this same instance, so
 * finishAll() closes every screen registered under any of the names.
 */
public class AppManager {

	private static AppManager instance;
	private final List<Activity> activities = new ArrayList<Activity>();

	protected AppManager() {
	}

	public static synchronized AppManager getInstance() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public synchronized void addActivity(Activity activity) {
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public void register(Activity activity) {
		addActivity(activity);
	}

	/** Finishes every registered screen that is still open and empties the list. */
	public synchronized void finishAll() {
		for (Activity activity : activities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}
}
