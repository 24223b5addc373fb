package com.mc.lg;

/** Another name of {@link AppManager}: ActivityStack.getInstance() is the same registry. */
public class ActivityStack extends AppManager {
	private ActivityStack() {
	}
}
