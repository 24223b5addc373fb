/*
 * Reports a download result on a worker thread through RequestSender.reportDownload. A non-empty
 * reply that ResponseValidator accepts goes to VersionResponseParser.parseDownloadResponse. An
 * empty or rejected reply, or any exception, calls onInvalidData.
 */
package com.fensario.iport;

import android.text.TextUtils;

import com.fensario.iport.config.DownParamInfo;

/*
 * 发送下载状态检查线程
 */
final class DownloadCheckThread extends Thread {
	final DownParamInfo paramInfo;
	final ResultCallback callback;
	
	DownloadCheckThread(final DownParamInfo paramInfo, final ResultCallback callback) {
		this.paramInfo = paramInfo;
		this.callback = callback;
	}
	
	@Override
	public void run() {
		try {
			final String rep = new RequestSender().reportDownload(paramInfo);
			if (!TextUtils.isEmpty(rep) && new ResponseValidator().isValid(rep)) {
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
