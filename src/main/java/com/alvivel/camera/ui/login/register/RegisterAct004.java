/*
 * Fourth step: shows a captcha bitmap from the CaptchaGenerator singleton and draws a new one
 * whenever the image is tapped. It opens RegisterAct005 only if the typed text equals
 * getCaptchaCode() ignoring case. The comparison reads the code when Next is tapped, after any
 * regeneration from taps. Nothing is stored in preferences by this step.
 */
package com.alvivel.camera.ui.login.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.mc.lg.ActivityTracker;
import com.mc.lg.CaptchaGenerator;
import com.alvivel.camera.R;
import com.alvivel.camera.ui.BaseFragmentActivity;
import com.alvivel.camera.ui.login.config.DebugConfig;
import com.alvivel.camera.ui.login.config.LoginDialogHelper;
import com.alvivel.camera.ui.login.config.LoginValidator;
import com.alvivel.camera.ui.login.custom.ClearEditText;

public class RegisterAct004 extends BaseFragmentActivity {
    private ClearEditText captchaInput;
    private ImageView captchaImage;


    private LoginDialogHelper hintDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_act004);
        ActivityTracker.getInstance().register(this);

        hintDialog = new LoginDialogHelper(this);

        captchaImage = findViewById(R.id.imageView);
        captchaInput = findViewById(R.id.editText6);
        captchaImage.setImageBitmap(CaptchaGenerator.getInstance().generateCaptchaBitmap());//用我们自己的自定义的类来生成Bitmap对象

        captchaImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //重新设置图片控件显示图片，每次调用产生的验证码都是随机的
                captchaImage.setImageBitmap(CaptchaGenerator.getInstance().generateCaptchaBitmap());
                // Debug-only log of the code behind the new image.
                if(DebugConfig.isDebug()) {
                    System.out.println("==============>>>>验证码："+ CaptchaGenerator.getInstance().getCaptchaCode());
                }
            }
        });

        if(DebugConfig.isDebug()) {
            System.out.println("===============>>>>验证码：" + CaptchaGenerator.getInstance().getCaptchaCode());
        }
    }

    public void onClickLastStep4(View view) {

        finish();
    }

    public void onClickNextStep4(View view) {
        String inputCodes = captchaInput.getText().toString();
        if(DebugConfig.isDebug()) {
            System.out.println("===============>>>>inputCodes：" + inputCodes);
            System.out.println("=======>>>>VerifyCodesGen.getInstance().getCode()：" + CaptchaGenerator.getInstance().getCaptchaCode());
        }
        // Case is ignored, so "ab3d" matches "AB3D". A mismatch keeps the current image and only
        // shows a hint.
        if (inputCodes.equalsIgnoreCase(CaptchaGenerator.getInstance().getCaptchaCode())) {
            Intent intent = new Intent(this, RegisterAct005.class);
            startActivity(intent);
        } else {
            if(hintDialog != null) {
                hintDialog.showHint(getString(R.string.reg_verifycode_err01));
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if(ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            View v = getCurrentFocus();
            if (LoginValidator.getInstance().isTouchOutsideEditText(v, ev)) {
                LoginValidator.getInstance().hideKeyboard(this, v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

}
