/*
 * Passed to MobAgentPolicy.checkVersion; its methods report a status, an error, or unreadable
 * data.
 */
package com.fensario.iport;

/**
 * 检查版本更新结果回调
 */
public interface ICheckVersionCallback {
	void onCheckSuccess(int status);

	void onCheckFail(int errorCode, String errorMsg);

	void onInvalidData();
}
