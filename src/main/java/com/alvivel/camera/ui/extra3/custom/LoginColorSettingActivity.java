/*
 * Lets the user choose one of four login background colors with radio buttons, showing each choice
 * in a preview image. A check change stages an int code from 0 to 3 under loginColor in the
 * commonsetting preferences through one shared editor. onClickLoginColorSet commits it, shows a
 * toast naming the color and closes the screen. restoreSelectedColor applies the saved code when
 * the screen opens.
 */
package com.alvivel.camera.ui.extra3.custom;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alvivel.camera.R;

public class LoginColorSettingActivity  extends Activity {

    ImageView previewImage;

    private SharedPreferences preferences;
    /**
     * One editor for the whole screen. Its puts build up here and reach storage only when
     * onClickLoginColorSet commits.
     */
    private SharedPreferences.Editor editor;

    private RadioButton defaultRadio;
    private RadioButton blueRadio;
    private RadioButton yellowRadio;
    private RadioButton pinkRadio;
    /**
     * Name shown in the save toast: a string resource after restore, or the checked button's text
     * after a change.
     */
    private String selectedColorName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_color_setting);

        TextView title = (TextView) findViewById(R.id.text_title5);
        title.setText(getString(R.string.set_color_title));

        previewImage = (ImageView) this.findViewById(R.id.imageViewForColorShow);
        RadioGroup colorGroup = (RadioGroup) findViewById(R.id.radioGroupColor);
        defaultRadio = (RadioButton) findViewById(R.id.radioButtonDefault);
        blueRadio = (RadioButton) findViewById(R.id.radioButtonBlue);
        yellowRadio = (RadioButton) findViewById(R.id.radioButtonYellow);
        pinkRadio = (RadioButton) findViewById(R.id.radioButtonPink);

        preferences = getSharedPreferences("commonsetting", Context.MODE_PRIVATE);
        editor = preferences.edit();

        // Runs before the change listener is attached, so checking the saved button here stages
        // nothing in the editor.
        restoreSelectedColor();

        colorGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rb = (RadioButton) findViewById(checkedId);
                // Codes 0 to 3 map to the same drawables that restoreSelectedColor uses, and any
                // other id falls back to code 0 and the black background.
                switch (checkedId) {
                    case R.id.radioButtonDefault:
                        previewImage.setImageResource(R.drawable.background_black);
                        editor.putInt("loginColor",0);
                        break;
                    case R.id.radioButtonBlue:
                        previewImage.setImageResource(R.drawable.background_login_blue);
                        editor.putInt("loginColor",1);
                        break;
                    case R.id.radioButtonYellow:
                        previewImage.setImageResource(R.drawable.background_login_yellow);
                        editor.putInt("loginColor",2);
                        break;
                    case R.id.radioButtonPink:
                        previewImage.setImageResource(R.drawable.background_login_pink);
                        editor.putInt("loginColor",3);
                        break;
                    default:
                        previewImage.setImageResource(R.drawable.background_black);
                        editor.putInt("loginColor",0);
                        break;
                }
                selectedColorName = rb.getText().toString();
            }
        });

    }

    public void onClickLoginColorSet(View view){
        // commit writes synchronously and returns whether it succeeded. The toast appears only on
        // success, but the screen closes either way.
        if (editor.commit()) {
            String saveSuccess = this.getString(R.string.set_user_color_name);
            String saveSuccessHint = this.getString(R.string.set_user_color_hint);
            Toast.makeText(this, saveSuccess+": "+selectedColorName+","+saveSuccessHint, Toast.LENGTH_LONG).show();
        }
        finish();
    }

    private void restoreSelectedColor() {
        // A missing key reads as 0, and any code outside 0 to 3 is shown as the default.
        int iColor = preferences.getInt("loginColor", 0);
        switch (iColor ) {
            case 0:    //default
                defaultRadio.setChecked(true);
                previewImage.setImageResource(R.drawable.background_black);
                selectedColorName = getResources().getString(R.string.set_color_default);
                break;
            case 1:    //blue
                blueRadio.setChecked(true);
                previewImage.setImageResource(R.drawable.background_login_blue);
                selectedColorName = getResources().getString(R.string.set_color_blue);
                break;
            case 2:    //yellow
                yellowRadio.setChecked(true);
                previewImage.setImageResource(R.drawable.background_login_yellow);
                selectedColorName = getResources().getString(R.string.set_color_yellow);
                break;
            case 3:    //pink
                pinkRadio.setChecked(true);
                previewImage.setImageResource(R.drawable.background_login_pink);
                selectedColorName = getResources().getString(R.string.set_color_pink);
                break;
            default:
                defaultRadio.setChecked(true);
                previewImage.setImageResource(R.drawable.background_black);
                selectedColorName = getResources().getString(R.string.set_color_default);
                break;
        }
    }

    public void onClickTitleBack(View view){
        // Leaves without committing, so staged choices are not saved.
        finish();
    }

}
