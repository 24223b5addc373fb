package com.mc.lg;

/** Another name of {@link AppManager}: ActivityCollector.getInstance() is the same registry. */
public class ActivityCollector extends AppManager {
	private ActivityCollector() {
	}
}
