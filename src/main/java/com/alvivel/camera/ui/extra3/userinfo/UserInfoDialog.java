/*
 * Shows a Holo light alert dialog that displays the nickname and head icon stored in the private
 * "commonsetting" preferences. On the positive button it saves a new nickname typed by the user.
 * Tapping the icon or the login colour button starts the matching settings activity and closes the
 * dialog. Each showDialog call inflates a fresh view and dialog, while the preferences editor is
 * created once per UserInfoDialog and reused.
 */
package com.alvivel.camera.ui.extra3.userinfo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alvivel.camera.R;
import com.alvivel.camera.ui.extra3.custom.CircleImage;
import com.alvivel.camera.ui.extra3.custom.LoginColorSettingActivity;
import com.alvivel.camera.ui.extra3.custom.SettingHeadIconActivity;

public class UserInfoDialog {
	private Context context;
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	
	public UserInfoDialog(Context context) {
		// Every showDialog call on this instance reads from these preferences and writes through
		// the same editor.
		prefs = context.getSharedPreferences("commonsetting", Context.MODE_PRIVATE);
		editor=prefs.edit();
		this.context = context;
	}
	
	public void showDialog() {
		View customView = LayoutInflater.from(context).inflate(R.layout.custom_view_3, null);
		
		TextView tvNickname = (TextView)customView.findViewById(R.id.nickname);
		final TextView editNickname = (TextView)customView.findViewById(R.id.editNickname);
		
		Button loginColorButton = (Button)customView.findViewById(R.id.btnSetUserLoginColor);
		
		// When no nickname is stored yet, "camera" is shown instead.
		String nickname = prefs.getString("nickname", "camera");
		tvNickname.setText(nickname);
		
		final CircleImage circleImageHeadIcon = (CircleImage)customView.findViewById(R.id.imgViewSetHeadIcon);
		// The empty default means no icon has been chosen. A path that BitmapFactory cannot decode
		// returns null, so the layout's own image stays in place.
		String headIconPath = prefs.getString("headIconPath", "");
        if (headIconPath != null && !headIconPath.equals("")) {
        	Bitmap headIconBitmap = BitmapFactory.decodeFile(headIconPath);
        	if (headIconBitmap != null) {
        		circleImageHeadIcon.setImageBitmap(headIconBitmap);
        	}
        }
        
        final AlertDialog dlg = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
        .setPositiveButton(context.getString(R.string.dialog_yes), 
        		new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The value is read from the edit field when the button is clicked, not
						// from the displayed nickname.
						String nickname = editNickname.getText().toString();
						int nicknameLength = nickname.length();
						// Length counts UTF-16 chars. For example, 0 is ignored silently, 5 is
						// saved, and 33 shows the hint toast without saving.
						if (nicknameLength > 0 && nicknameLength <= 32) {
							editor.putString("nickname", nickname);
							// commit writes synchronously and returns false on failure, so the
							// confirmation toast appears only after a successful write.
							if (editor.commit()) {								
			      		      Toast.makeText(context, context.getString(R.string.set_user_info_nickname) + ": " + nickname, Toast.LENGTH_SHORT).show();
							}
						} else if (nicknameLength > 32) {
							Toast.makeText(context, context.getString(R.string.set_user_info_hint01), Toast.LENGTH_SHORT).show();
						}
					}
        	
        })
        .setNegativeButton(context.getString(R.string.cancel), 
        		new DialogInterface.OnClickListener() {
					// Closing the dialog is left to the default button handling.
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
        	
                }).create();
        
        // The title and content view are set after create() but before show(), so they are in
        // place when the dialog first appears.
        dlg.setTitle(context.getString(R.string.set_user_info));
        dlg.setView(customView);
            
        Window window = dlg.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();  
        // An alpha of 1.0 keeps the dialog window fully opaque.
        lp.alpha = 1.0f;
        window.setAttributes(lp);
        
        dlg.show();
        
        // These click handlers capture the final dlg, so each one can dismiss this dialog after
        // starting its activity.
        circleImageHeadIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, SettingHeadIconActivity.class);
				context.startActivity(i);
				
				dlg.dismiss();
			}
        });
        
        loginColorButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, LoginColorSettingActivity.class);
				context.startActivity(i);
				
				dlg.dismiss();
			}
        });
	}
}
