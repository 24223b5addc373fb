package com.fensario.iport.config;

/**
 * 发送检查版本更新上行参数信息
 */
public class MobileParamInfo {
	/**
	 * Sent by CheckVersionThread through RequestSender.checkVersion. All fields are plain strings.
	 */
	public String mid;					//设备标识
	public String platform;				//设备平台标识
	public String token;				//验证token
	public String version;              //当前版本信息
	public String oem;                  //厂商
	public String models;               //型号
	public String deviceType;			//设备类型
	public String mac;					//MAC地址
}
