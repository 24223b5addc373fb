package com.fensario.iport.config;

/**
 * 发送升级状态检查上行参数信息
 */
public class UpgradeParamInfo {
	/**
	 * Sent by UpgradeCheckThread through RequestSender.reportUpgrade. All fields are plain
	 * strings.
	 */
	public String mid;					//设备标识
	public String token;				//验证token
	public String deltaID;				//版本ID
	public String updateStatus;         //更新结果
}
