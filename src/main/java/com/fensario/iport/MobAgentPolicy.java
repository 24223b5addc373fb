package com.fensario.iport;

import android.content.Context;

import com.fensario.iport.config.DownParamInfo;
import com.fensario.iport.config.MobileParamInfo;
import com.fensario.iport.config.UpgradeParamInfo;
import com.fensario.iport.config.VersionInfo;

/**
 * FOTA 入口: each request runs on its own thread and answers through its callback.
 */
public class MobAgentPolicy {

	/**
	 * Reads the update server's base URL from the system property "iport.server".
	 */
	public static void initConfig(Context context) {
		RequestSender.serverUrl = System.getProperty("iport.server");
	}

	public static void checkVersion(Context context, MobileParamInfo info, ICheckVersionCallback callback) {
		new CheckVersionThread(info, context, callback).start();
	}

	/** The package found by the last successful check. */
	public static VersionInfo getVersionInfo() {
		return VersionInfo.getInstance();
	}

	public static void reportDownload(DownParamInfo info, ResultCallback callback) {
		new DownloadCheckThread(info, callback).start();
	}

	public static void reportUpgrade(UpgradeParamInfo info, ResultCallback callback) {
		new UpgradeCheckThread(info, callback).start();
	}
}
