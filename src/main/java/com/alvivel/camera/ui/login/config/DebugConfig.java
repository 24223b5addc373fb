/*
 * Holds one static switch, fixed to false here, that the login classes check before printing debug
 * output.
 */
package com.alvivel.camera.ui.login.config;

public class DebugConfig {

	private static boolean isDebug = false;
	
	public static boolean isDebug() {
		return isDebug;
	}
	
}
