package com.fensario.iport.config;

/**
 * 发送下载状态检查上行参数信息
 */
public class DownParamInfo {
	/**
	 * Sent by DownloadCheckThread through RequestSender.reportDownload. All fields are plain
	 * strings.
	 */
	public String mid;					//设备标识
	public String token;				//验证token
	public String deltaID;				//版本ID
	public String downStart;			//下载开始时间
	public String downEnd;				//下载完成时间
	public String downloadStatus;       //下载结果
}
