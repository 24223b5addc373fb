/*
 * Shows the registration agreement in a WebView, loaded from a bundled asset page chosen by the
 * current locale, and handles the screen's two buttons. Agreeing opens CheckIDAct. Cancelling
 * closes this screen, and first opens LoginAct when the launching intent carries regFailreReg
 * equal to 1.
 */
package com.alvivel.camera.ui.login;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.mc.lg.ActivityStack;
import com.alvivel.camera.R;
import com.alvivel.camera.ui.BaseFragmentActivity;
import com.alvivel.camera.ui.login.config.DebugConfig;
import com.alvivel.camera.ui.login.register.CheckIDAct;

import java.util.Locale;

public class RegisterAct extends BaseFragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_register_act);
        ActivityStack.getInstance().addActivity(this);
		WebView wv = findViewById(R.id.webView);
		wv.getSettings().setBuiltInZoomControls(true);
		wv.getSettings().setDefaultTextEncodingName("utf-8");
		// setDisplayZoomControls exists only from API 11, so the guard keeps older devices from
		// calling it; pinch zoom stays enabled while the on-screen zoom buttons are hidden.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			wv.getSettings().setDisplayZoomControls(false);
		}
		
		// The agreement page follows the current locale; anything other than English uses the Chinese page
		Configuration conf = getResources().getConfiguration();
		String url = null;
		// Locale.equals compares both language and country, so an English locale with a region,
		// such as en_US, does not match Locale.ENGLISH and gets the Chinese page.
		if(conf.locale.equals(Locale.ENGLISH))
		{
			url = "file:///android_asset/agreement/"+"index-eng.html";
		}
		else if(conf.locale.equals(Locale.SIMPLIFIED_CHINESE))
		{
			url ="file:///android_asset/agreement/"+"index.html";
		}
		else
		{
			url ="file:///android_asset/agreement/"+"index.html";
		}
		wv.loadUrl(url);
	}
	
	public void onClickRegCancel(final View view) {
		
		Intent intent = getIntent();
		// A missing extra reads as 0, which only closes this screen and opens no login screen.
		int functionNum = intent.getIntExtra("regFailreReg", 0);
			
		if(DebugConfig.isDebug())
			System.out.println("==================>>> regFailreReg= " + functionNum);
		
		if(functionNum ==1)
		{
			Intent intent2 = new Intent(RegisterAct.this, LoginAct.class);  
			startActivity(intent2);  
		}

		this.finish();
	}
	
	public void onClickRegAgreeAndStart(final View view) {
		
		// This activity is not finished here, so going back from CheckIDAct returns to the
		// agreement.
		Intent intent2 = new Intent(RegisterAct.this, CheckIDAct.class);  
		startActivity(intent2);  
	}
}
