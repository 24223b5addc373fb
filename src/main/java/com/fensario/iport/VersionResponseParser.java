/*
 * Turns JSON replies from the update server into callbacks and shared state. parseCheckResponse
 * reads status and msg; on a success status, parseVersionData fills the VersionInfo, RelNotesInfo
 * and PolicyInfo singletons and reports success, and only then is the raw reply saved to prefs.
 * parseDownloadResponse maps status to onSuccess or onFail for report replies. Every method is
 * static and writes only to those singletons and prefs.
 */
package com.fensario.iport;

import android.content.Context;

import com.fensario.iport.config.PolicyInfo;
import com.fensario.iport.config.PolicyMapInfo;
import com.fensario.iport.config.RelNotesInfo;
import com.fensario.iport.config.VersionInfo;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/*检查升级结果或者下载升级状态处理类*/
public class VersionResponseParser {
	
	/**
	 * 检查版本更新
	 */
	public static void parseCheckResponse(Context mContext, String result, ICheckVersionCallback callback){
		// Parse errors of the reply itself are printed and swallowed. The callback is then never
		// called, and neither is it when "status" is missing.
		try {
			JSONObject object = new JSONObject(result);
			int status;
			// msg stays empty when the reply has no msg field, so callbacks get an empty string,
			// not null.
			String msg = "";
			if (object.has("msg")) {
				msg = object.getString("msg");
			}
			
			if (object.has("status")) {
				status = object.getInt("status");
				if (isSuccessStatus(status)) {
					// The version data is parsed and onCheckSuccess fires before the raw response
					// is saved to prefs; data that cannot be parsed is reported invalid, not saved.
					if (parseVersionData(result, callback)) {
						PrefsHelper.saveString(mContext, "fota_version", "fota_version", result);//保存检查结果
					}
				} else if (callback != null) {
					callback.onCheckFail(status, msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 处理下载/升级状态上报结果
	 */
	public static void parseDownloadResponse(String result, ResultCallback callback){
		try {
			JSONObject object = new JSONObject(result);
			int status;
			String msg="";
			
			if (object.has("msg")) {
				msg = object.getString("msg");
			}
			// Without a status field, neither onSuccess nor onFail is called.
			if (object.has("status")) {
				status = object.getInt("status");
				if (isSuccessStatus(status)) {
					if (callback != null) 
						callback.onSuccess(status, msg);
				} else if (callback != null) {
					callback.onFail(status, msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Parses the raw text a second time. Fields absent from the reply keep values from an earlier
	 * check, because the singletons are not reset; only the policy map is replaced.
	 */
	private static boolean parseVersionData(String result, ICheckVersionCallback callback) {
		try {
			JSONObject object = new JSONObject(result);
			JSONObject data;
			if (object.has("version")) {
				// Each section is read with getString and parsed again, so it may arrive as a
				// nested object or as JSON text in a string.
				data = new JSONObject(object.getString("version"));
				if (data.has("versionName")) {
					VersionInfo.getInstance().versionName = data.getString("versionName");
				} 
				
				if (data.has("fileSize")) {
					// A fileSize that is not a number throws, and the whole check then reports
					// onInvalidData.
					VersionInfo.getInstance().fileSize = data.getInt("fileSize");
				}
				
				if (data.has("deltaID")) {
					VersionInfo.getInstance().deltaID = data.getString("deltaID");
				}
				
				if (data.has("md5sum")) {
					VersionInfo.getInstance().md5sum = data.getString("md5sum");
				}
				
				if (data.has("deltaUrl")) {
					VersionInfo.getInstance().deltaUrl = data.getString("deltaUrl");
				}
			}
			
			if (object.has("releaseNotes")) {
				data = new JSONObject(object.getString("releaseNotes"));
				
				if (data.has("version")) {
					RelNotesInfo.getInstance().version = data.getString("version");
				}
				
				if (data.has("publishDate")) {
					RelNotesInfo.getInstance().publishDate = data.getString("publishDate");
				}
				
				if (data.has("content")) {
					RelNotesInfo.getInstance().content = data.getString("content");
				}
			}
			
			if (object.has("policy")) {
				data = new JSONObject(object.getString("policy"));
				// A reply with a policy section replaces the map, so entries from an earlier check
				// are dropped.
				PolicyInfo.getInstance().policyHashMap = new HashMap();
				
				if (data.has("download")) {
					parsePolicyList(data.getString("download"), "download");
				}
				
				if (data.has("notification")) {
					parsePolicyList(data.getString("notification"), "notification");
				}
				
				if (data.has("install")) {
					parsePolicyList(data.getString("install"), "install");
				}
			}
			
			if (callback != null) {
				// This always reports 1000, whatever success code the server sent. If any parse
				// step above throws, onInvalidData fires instead.
				callback.onCheckSuccess(1000);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onInvalidData();
			}
			return false;
		}
	}
	
	private static boolean isSuccessStatus(int status) {
		// Any of these three codes counts as success. Every other value goes to onCheckFail or
		// onFail.
		return status == 1000 || status == 2000 || status == 3000;
	}
	
	/**
	 * Errors are swallowed here: entries already put stay, the rest are skipped, and
	 * parseVersionData still reports success.
	 */
	private static void parsePolicyList(String data, String parsetype) {
		try {
			JSONArray array = new JSONArray(data);
			int array_len = array.length();
			for (int i = 0; i < array_len; i++) {
				JSONObject object = array.getJSONObject(i);
				PolicyMapInfo policyMap = new PolicyMapInfo();
				
				if (object.has("key_name")) {
					policyMap.key_name = object.getString("key_name");
				}
				
				if (object.has("key_value")) {
					policyMap.key_value = object.getString("key_value");
				}
				
				if (object.has("key_message")) {
					policyMap.key_message = object.getString("key_message");
				}
				
				// The key is the section, an underscore and key_name: install with "silent" gives
				// "install_silent". A missing key_name gives "install_null", and a duplicate
				// overwrites the earlier entry.
				PolicyInfo.getInstance().policyHashMap.put(parsetype + "_" + policyMap.key_name, policyMap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
