/*
 * Runs one version check on a worker thread. It sends paramInfo through RequestSender.checkVersion
 * and checks the reply with ResponseValidator. A valid reply goes to
 * VersionResponseParser.parseCheckResponse, which fills the shared version state and calls the
 * callback.
 */
package com.fensario.iport;

import android.content.Context;
import android.text.TextUtils;

import com.fensario.iport.config.MobileParamInfo;

final class CheckVersionThread extends Thread {
	final MobileParamInfo paramInfo;
	final Context context;
	final ICheckVersionCallback callback;
	
	CheckVersionThread(final MobileParamInfo paramInfo, final Context context, final ICheckVersionCallback callback) {
		this.paramInfo = paramInfo;
		this.context = context;
		this.callback = callback;
	}
	
	/**
	 * Callbacks run on this worker thread, not on the thread that called start(). If onInvalidData
	 * throws on the else path, the catch calls it a second time.
	 */
	@Override
	public void run() {
		try {
			final String rep = new RequestSender().checkVersion(paramInfo);
			// Empty or rejected replies, and any exception, all end in onInvalidData.
			if (!TextUtils.isEmpty(rep) && new ResponseValidator().isValid(rep)) {
				VersionResponseParser.parseCheckResponse(context, rep, callback);
			} else {
				callback.onInvalidData();
			}
		} catch (Exception e) {
			callback.onInvalidData();
			e.printStackTrace();
		}
	}
}
