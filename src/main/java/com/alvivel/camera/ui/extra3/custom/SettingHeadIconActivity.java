/*
 * Starts the system image picker as soon as it is created and does its work in the result
 * callback. There, the chosen content is decoded to a bitmap, saved through BitmapSaver, and its
 * path stored in shared preferences with a toast. The activity finishes after every result,
 * including a cancelled pick or a failed decode, so it never shows a screen of its own.
 */
package com.alvivel.camera.ui.extra3.custom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.alvivel.camera.R;

import java.io.InputStream;

/**
 * Picks an image for the head icon, saves a copy with BitmapSaver and keeps its path under
 * "headIconPath" in "commonsetting".
 */
public class SettingHeadIconActivity extends Activity {
    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        startActivityForResult(pick, REQUEST_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, a different request code or a result with no uri skips straight to
        // finish.
        if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null
                && data.getData() != null) {
            Bitmap bitmap = null;
            try {
                InputStream in = getContentResolver().openInputStream(data.getData());
                // decodeStream gives null for data it cannot decode; that or an exception while
                // opening leaves bitmap null, so nothing is saved.
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (bitmap != null) {
                String path = BitmapSaver.saveBitmap(this, "headIcon.jpg", bitmap);
                // With an empty path, the preference and toast are both skipped, so any earlier
                // stored path stays.
                if (path.length() > 0) {
                    getSharedPreferences("commonsetting", Context.MODE_PRIVATE).edit()
                            .putString("headIconPath", path).commit();
                    Toast.makeText(this, R.string.shell_head_icon_saved, Toast.LENGTH_SHORT).show();
                }
            }
        }
        // Reached on every result, so the activity closes either way.
        finish();
    }
}
