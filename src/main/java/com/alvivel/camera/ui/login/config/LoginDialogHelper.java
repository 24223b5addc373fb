/*
 * Groups UI helpers and preference storage for the login area. An instance built with a Context
 * owns one ProgressDialog and one SweetDialog, which showHint, showProgress and dismissProgress
 * reuse; setLanguage switches the app locale through the same context. The static methods read and
 * write playback state in two private SharedPreferences files. "playList" holds one saved video's
 * path, URL and name. "playListRemote" holds a remote path, URL, position number, status flag and
 * current play position. Each writer commits synchronously and shows a toast only when the commit
 * fails.
 */
package com.alvivel.camera.ui.login.config;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alvivel.camera.R;
import com.alvivel.camera.util.sweetdialog.SweetDialog;

import java.util.Locale;

public class LoginDialogHelper {
	
	/**
	 * Set only by the one-argument constructor; the no-argument constructor leaves it and both
	 * dialogs null. The null checks then make the dialog methods do nothing, and setLanguage needs
	 * an instance built with a context.
	 */
	Context context;
	
	ProgressDialog mProgressDialog;
	SweetDialog mSweetDialog;

	public LoginDialogHelper(){
		
	}
	
	/**
	 * Both dialogs are created once here and reused, so each show call overwrites the previous
	 * title and text instead of stacking new dialogs.
	 */
	public LoginDialogHelper(final Context context){
		this.context = context;
		
		mProgressDialog = new ProgressDialog(this.context, ProgressDialog.THEME_HOLO_LIGHT);    
		mSweetDialog = new SweetDialog(this.context);
	}
	
	public void showHint( final String hintText) {
    
	  if(mSweetDialog!=null){
		  mSweetDialog.setTitleText(context.getString(R.string.reg_hint)); 
		  mSweetDialog.setContentText(hintText);
		  mSweetDialog.setConfirmButton(R.string.reg_confirm , null);
	      mSweetDialog.show();
	  }
    
  }

	public void showProgress( final String hintTitle, final String hintText) { 
		if(mProgressDialog!=null){
			
	        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        mProgressDialog.setTitle(hintTitle);
	        mProgressDialog.setMessage(hintText);
	        // The listener is empty, so the Cancel button does nothing beyond the dismissal
	        // AlertDialog performs after a button click.
	        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.reg_cancel), new DialogInterface.OnClickListener() {
	 
	            @Override
	            public void onClick(DialogInterface dialog, int which) {	
	            }
	        });
	        mProgressDialog.setIndeterminate(false);
	        // With cancelling turned off, the back key and outside touches cannot close the
	        // spinner; only the Cancel button or dismissProgress removes it.
	        mProgressDialog.setCancelable(false);
	        mProgressDialog.show();
		}
    }
 
	public void dismissProgress(){
		if(mProgressDialog!=null)
			mProgressDialog.dismiss();
	}
	
	/**
	 * Commits the caller's pending edits synchronously and reports the outcome with one of the two
	 * texts. It uses the context argument, not the field, so it also works on an instance built
	 * without a context.
	 */
	public void showCommitToast(final Context context, final Editor editor,final String trueSummary,final String falseSummary) {
		if(editor.commit())
		{
			Toast.makeText(context, trueSummary, Toast.LENGTH_SHORT).show();
		}
		else
		{
			Toast.makeText(context, falseSummary, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Overwrites all three keys of the single saved entry, so "playList" holds only the last video
	 * saved; getVPath, getVUrl and getVName read these keys back.
	 */
	public static void savePlayList(final Context context, final String path, final String url, final String name ) {

		SharedPreferences mPlayPreferences = context.getSharedPreferences("playList", Context.MODE_PRIVATE);
		Editor editor = mPlayPreferences.edit();
		editor.putString("vPath", path);
		editor.putString("vUrl", url);
		editor.putString("vName", name);
		// commit() blocks until the file is written and returns whether that succeeded, which is
		// what lets the failure toast be shown here.
		if(editor.commit()==true)
		{
			context.getString(R.string.video_play_hint3);
		}
		else
		{
			Toast.makeText(context, context.getString(R.string.video_play_hint4), Toast.LENGTH_SHORT).show();
		}
		
	}
	
	/**
	 * Blanks the remote path and URL and sets posNum to 0, leaving vStatus and currPlayPosition as
	 * they were. Afterwards getRemotePosNum returns 0, not the -1 it gives when the key was never
	 * written.
	 */
	public static void clearRemotePlayList(final Context context) {

		SharedPreferences mPlayPreferences = context.getSharedPreferences("playListRemote", Context.MODE_PRIVATE);
		Editor editor = mPlayPreferences.edit();
		editor.putString("vPath", "");
		editor.putString("vUrl", "");
		editor.putInt("posNum", 0);
		if(editor.commit()==true)
		{
			context.getString(R.string.video_play_hint3);
		}
		else
		{
			Toast.makeText(context, context.getString(R.string.video_play_hint4), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Stores the flag under vStatus in the same file as the remote entry; clearRemotePlayList
	 * leaves this key untouched.
	 */
	public static void saveRemoteStatus(final Context context, final boolean status) {

		SharedPreferences mPlayPreferences = context.getSharedPreferences("playListRemote", Context.MODE_PRIVATE);
		Editor editor = mPlayPreferences.edit();
		editor.putBoolean("vStatus", status);
		if(editor.commit()==true)
		{
			context.getString(R.string.video_play_hint3);
		}
		else
		{
			Toast.makeText(context, context.getString(R.string.video_play_hint4), Toast.LENGTH_SHORT).show();
		}		
	}
	
	/**
	 * Path, URL and position number go into one editor and one commit, so they are written to the
	 * file together.
	 */
	public static void saveRemotePlay(final Context context, final String path, final String url, final int posNum) {

		SharedPreferences mPlayPreferences = context.getSharedPreferences("playListRemote", Context.MODE_PRIVATE);
		Editor editor = mPlayPreferences.edit();
		editor.putString("vPath", path);
		editor.putString("vUrl", url);
		editor.putInt("posNum", posNum);
		if(editor.commit()==true)
		{
			context.getString(R.string.video_play_hint3);
		}
		else
		{
			Toast.makeText(context, context.getString(R.string.video_play_hint4), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * currPlayPosition is kept separate from posNum. resetCurrPlayPosition writes 0, which is also
	 * what getCurrPlayPosition returns for a missing key, so a reset reads the same as a fresh
	 * install.
	 */
	public static void saveCurrPlayPosition(final Context context, final int currPlayPosition) {

		SharedPreferences mPlayPreferences = context.getSharedPreferences("playListRemote", Context.MODE_PRIVATE);
		Editor editor = mPlayPreferences.edit();
		editor.putInt("currPlayPosition", currPlayPosition);
		if(editor.commit()==true)
		{
			context.getString(R.string.video_play_hint3);
		}
		else
		{
			Toast.makeText(context, context.getString(R.string.video_play_hint4), Toast.LENGTH_SHORT).show();
		}
	}
	
	public static void resetCurrPlayPosition(final Context context) {

		SharedPreferences mPlayPreferences = context.getSharedPreferences("playListRemote", Context.MODE_PRIVATE);
		Editor editor = mPlayPreferences.edit();
		editor.putInt("currPlayPosition", 0);
		if(editor.commit()==true)
		{
			context.getString(R.string.video_play_hint3);
		}
		else
		{
			Toast.makeText(context, context.getString(R.string.video_play_hint4), Toast.LENGTH_SHORT).show();
		}
	}
	
	public static int getCurrPlayPosition(final Context context) {

		SharedPreferences mPlayPreferences = context.getSharedPreferences("playListRemote", Context.MODE_PRIVATE);
		return mPlayPreferences.getInt("currPlayPosition", 0);
	}

	public static String getRemoteVPath(final Context context) {

		SharedPreferences mPlayPreferences = context.getSharedPreferences("playListRemote", Context.MODE_PRIVATE);
		return mPlayPreferences.getString("vPath", "");
	}
	
	/**
	 * The -1 default lets callers tell a position that was never saved from the 0 written by
	 * clearRemotePlayList.
	 */
	public static int getRemotePosNum(final Context context) {

		SharedPreferences mPlayPreferences = context.getSharedPreferences("playListRemote", Context.MODE_PRIVATE);
		return mPlayPreferences.getInt("posNum", -1);
	}
	
	
	/**
	 * Each getter reopens the preferences file by name, and a missing key reads as an empty
	 * string.
	 */
	public static String getVPath(final Context context) {

		SharedPreferences mPlayPreferences = context.getSharedPreferences("playList", Context.MODE_PRIVATE);
		return mPlayPreferences.getString("vPath", "");
	}
	
	public static String getVUrl(final Context context) {

		SharedPreferences mPlayPreferences = context.getSharedPreferences("playList", Context.MODE_PRIVATE);
		return mPlayPreferences.getString("vUrl", "");
	}
	
	public static String getVName(final Context context) {

		SharedPreferences mPlayPreferences = context.getSharedPreferences("playList", Context.MODE_PRIVATE);
		return mPlayPreferences.getString("vName", "");
	}
	
	
    /**
     * Changes both the JVM default locale and this context's resource configuration. Later
     * Locale.getDefault() calls and getString lookups through this context then use the new
     * language.
     */
    private void setLocale(final Locale locale) {
        if (locale != null ) 
        {
        	    Locale.setDefault(locale);

                Configuration c = new Configuration();
                c.locale = locale;
                context.getResources().updateConfiguration(c, null);
        }
    }
    
    /**
     * Maps "zh-cn" to Simplified Chinese and "en" to English. Matching is exact and
     * case-sensitive, so "EN" or "zh-CN" fall to the last branch. That branch picks Chinese when
     * the current default language contains "zh" and English otherwise.
     */
    public void setLanguage(final String newLanguage) {
    	
    	if (newLanguage != null ) 
        {
    		if ( newLanguage.equals("zh-cn") ) 
    		{
    			if(DebugConfig.isDebug())
    				System.out.println("===================>>> zhonggggggggggggggggg111111");
    			setLocale(Locale.SIMPLIFIED_CHINESE);
    		} else if (newLanguage.equals("en") ) 
    		{
    			if(DebugConfig.isDebug())
    				System.out.println("===================>>> engengenggggggggggggggggggggg222222");
    				setLocale(Locale.ENGLISH);
    		} 
    		else 
    		{
    			final String lang = Locale.getDefault().getLanguage();
    			if(DebugConfig.isDebug())
    				System.out.println("===================>>> 333333333=== " + lang);
    			
            	if(lang.contains("zh")){
            		setLocale(Locale.SIMPLIFIED_CHINESE);
            	}else {
            		setLocale(Locale.ENGLISH);
            	}
    		}
        }
    	else
    	{
    		if(DebugConfig.isDebug())
				System.out.println("=========null !======Use Default====>>> lang= " + newLanguage);
    		// A null language leaves the locale as it is: setting the default to itself changes
    		// nothing, and the resources are not touched.
    		Locale.setDefault(Locale.getDefault());
    	}
    }
    
	/**
	 * The caller supplies an inflated layout that holds a TextView with resourceId. The text is
	 * written into it, and the whole layout becomes the toast's view, centered with no offset. If
	 * the id is absent, findViewById returns null and setText throws.
	 */
	public static void showTextToast( final Context context, final View layout, int resourceId, final String str) {
	
	    TextView text = layout.findViewById(resourceId);
	    text.setText(str);
	
	    Toast toast = new Toast(context);
	    toast.setGravity(Gravity.CENTER, 0, 0);
	    toast.setDuration(Toast.LENGTH_SHORT);
	    toast.setView(layout);
	    toast.show();
	}
}
