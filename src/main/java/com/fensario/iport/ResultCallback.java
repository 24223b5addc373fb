/*
 * Passed to MobAgentPolicy.reportDownload and reportUpgrade; success and failure both carry a
 * status and message.
 */
package com.fensario.iport;

/**
 * 下载/升级状态上报结果回调
 */
public interface ResultCallback {
	void onSuccess(int status, String msg);

	void onFail(int status, String msg);

	void onInvalidData();
}
