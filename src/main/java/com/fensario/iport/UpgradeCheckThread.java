/*
 * Reports an upgrade result on a worker thread through RequestSender.reportUpgrade. Any non-empty
 * reply goes to parseDownloadResponse, which calls onSuccess or onFail by status.
 */
package com.fensario.iport;

import android.text.TextUtils;

import com.fensario.iport.config.UpgradeParamInfo;

/*
 * 发送升级状态检查线程
 */
final class UpgradeCheckThread extends Thread {
	final UpgradeParamInfo paramInfo;
	final ResultCallback callback;
	
	UpgradeCheckThread(final UpgradeParamInfo paramInfo, final ResultCallback callback) {
		this.paramInfo = paramInfo;
		this.callback = callback;
	}
	
	@Override
	public void run() {
		try {
			final String rep = new RequestSender().reportUpgrade(paramInfo);
			// Unlike the download check, this reply skips ResponseValidator; only emptiness is
			// tested.
			if (!TextUtils.isEmpty(rep)) {
				VersionResponseParser.parseDownloadResponse(rep, callback);
			} else {
				callback.onInvalidData();
			}
		} catch (Exception e) {
			callback.onInvalidData();
			e.printStackTrace();
		}
	}
}
