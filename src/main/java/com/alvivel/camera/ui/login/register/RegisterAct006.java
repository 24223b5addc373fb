/*
 * Sixth step, an optional security question and answer. Skip stores both keys as empty strings.
 * Next requires a question of 6 to 64 characters and an answer of 1 to 64 characters before saving
 * both. Either path opens RegisterAct007, and this screen stays on the back stack.
 */
package com.alvivel.camera.ui.login.register;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.mc.lg.ActivityTracker;
import com.alvivel.camera.R;
import com.alvivel.camera.ui.BaseFragmentActivity;
import com.alvivel.camera.ui.login.config.DebugConfig;
import com.alvivel.camera.ui.login.config.LoginDialogHelper;
import com.alvivel.camera.ui.login.config.LoginValidator;
import com.alvivel.camera.ui.login.custom.ClearEditText;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RegisterAct006 extends BaseFragmentActivity {
    /**
     * Package-private fields holding the question and answer inputs.
     */
    ClearEditText questionInput;
    ClearEditText answerInput;

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    LoginDialogHelper hintDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_act006);
        ActivityTracker.getInstance().register(this);

        prefs = getSharedPreferences("register", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        questionInput = findViewById(R.id.editText8);
        answerInput = findViewById(R.id.editText9);

        hintDialog = new LoginDialogHelper(this);
    }

    public void onClickSkipSetQAStep(View view){
        prefsEditor.putString("keyQuestion", "");
        prefsEditor.putString("keyAnswer", "");
        hintDialog.showCommitToast(getApplicationContext(), prefsEditor,
                getString(R.string.reg_short_hint006), getString(R.string.reg_short_hint007));

        Intent intent = new Intent(this, RegisterAct007.class);
        startActivity(intent);

    }

    public void onClickLastStep6(View view) {

        finish();
    }

    public void onClickNextStep6(View view) {
        // The only call that can throw UnsupportedEncodingException is the debug logging below.
        // UTF-8 is a charset every Java platform must support, so the catch exists for the
        // compiler.
        try {
            String questionStr = questionInput.getText().toString();
            String answerStr = answerInput.getText().toString();

            int questionLen = questionStr.length();
            int answerLen = answerStr.length();
                if(DebugConfig.isDebug()) {
                    System.out.println(questionStr + ",length= " + questionLen);
                    System.out.println(answerStr + ",length= " + answerLen);
                    // Logs the URL-encoded length for comparison: one CJK character counts 1 in
                    // length() but 9 once encoded as %XX triplets.
                    System.out.println("question==============>>> " + questionStr + ",len=" + questionStr.length() + ",utf8:=len=:" + URLEncoder.encode(new String(questionStr.getBytes("UTF-8")), "UTF-8").length());
                    System.out.println("question================>>> " + URLEncoder.encode(new String(questionStr.getBytes("UTF-8")), "UTF-8"));
                }
                // Lengths are String.length values, in UTF-16 units. The question is checked
                // first, so when both are wrong only the question hint appears.
                if (questionLen >= 6 && questionLen <= 64) {
                    if(answerLen > 0 && answerLen <= 64) {
                        // Both values are saved together only after both ranges pass; a failed
                        // check leaves the preferences unchanged.
                        prefsEditor.putString("keyQuestion", questionStr);
                        prefsEditor.putString("keyAnswer", answerStr);
                        hintDialog.showCommitToast(getApplicationContext(), prefsEditor,
                                getString(R.string.reg_short_hint006), getString(R.string.reg_short_hint007));

                        Intent intent = new Intent(this, RegisterAct007.class);
                        startActivity(intent);
                    } else {
                        hintDialog.showHint(getString(R.string.reg_answer_err01));
                    }
                } else {
                    hintDialog.showHint(getString(R.string.reg_question_err01));
                }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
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
