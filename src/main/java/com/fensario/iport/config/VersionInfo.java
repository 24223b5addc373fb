/*
 * Process-wide holder for the offered update package; a field keeps its old value when a reply
 * omits it.
 */
package com.fensario.iport.config;

/**
 * 服务器下发包信息
 */
public class VersionInfo {
	private static VersionInfo mInstance = new VersionInfo();
	
	public static VersionInfo getInstance() {
		return mInstance;
	}
	
	public String versionName;
	public int  fileSize;
	public String deltaID;
	public String md5sum;
	public String deltaUrl;
}
