/*
 * Activity that shows the show_from_wx layout and then calls finish, so it closes right after it
 * is created.
 */
package com.alvivel.camera.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.alvivel.camera.R;

public class WXEntryActivity extends Activity{
	
		@Override
		protected void onCreate(Bundle savedInstanceState){
			super.onCreate(savedInstanceState);
			setContentView(R.layout.show_from_wx);
			finish();
		}
	
	}
