/*
 * Saves and reads single string values in named SharedPreferences files opened in private mode.
 */
package com.fensario.iport;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
	private static SharedPreferences.Editor editor;
	
	public static void saveString(Context mContext, String sp_name, String key, String value){
		SharedPreferences sp = mContext.getSharedPreferences(sp_name, Context.MODE_PRIVATE);  
		// The editor is one static shared by every save. commit() writes synchronously and blocks
		// the calling thread until the write ends.
		editor = sp.edit();
		editor.putString(key, value);
		editor.commit(); 
	}
	
	/**
	 * Returns defValue when the key is absent.
	 */
	public static String getString(Context mContext, String sp_name, String key, String defValue) {
		SharedPreferences sp = mContext.getSharedPreferences(sp_name, Context.MODE_PRIVATE);
		return sp.getString(key, defValue);
	}
}
