/*
 * Process-wide holder for the latest release notes, filled field by field from check replies.
 */
package com.fensario.iport.config;

/**
 * 服务器下发升级说明
 */
public class RelNotesInfo {
	private static RelNotesInfo mInstance = new RelNotesInfo();
	
	public static RelNotesInfo getInstance() {
		return mInstance;
	}
	
	public String version;
	public String publishDate;
	public String content;
}
