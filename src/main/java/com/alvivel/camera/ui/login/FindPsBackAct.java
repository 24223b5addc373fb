/*
 * First step of password recovery. The user enters a username, and a worker thread asks
 * LoginValidator for that account's recovery question string. The reply returns as a Message to
 * messageHandler on the main thread: what is 1 with the string in obj, or 0 when the lookup
 * returned null. The handler closes the progress dialog and either shows an error hint or opens
 * SelectOneQuestionToAnswerAct with the username and the question string.
 */
package com.alvivel.camera.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.alvivel.camera.R;
import com.alvivel.camera.ui.BaseFragmentActivity;
import com.alvivel.camera.ui.login.config.DebugConfig;
import com.alvivel.camera.ui.login.config.LoginDialogHelper;
import com.alvivel.camera.ui.login.config.LoginValidator;
import com.alvivel.camera.ui.login.custom.ClearEditText;
import com.alvivel.camera.ui.login.findbackps.SelectOneQuestionToAnswerAct;

public class FindPsBackAct extends BaseFragmentActivity {

    private Context context;
    private ClearEditText usernameInput;
    private LoginDialogHelper dialogHelper;
    private LoginValidator questionService;
    private Handler messageHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_ps_back_act);
        context = this;
        com.mc.lg.AppManager.getInstance().addActivity(this);

        usernameInput = findViewById(R.id.editTextfb3);
        questionService = new LoginValidator();
        dialogHelper = new LoginDialogHelper(context);

        // 同步消息处理
        messageHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // The Handler is created in onCreate without a Looper argument, so it runs on the
                // main thread and may touch views. The progress dialog is closed first for every
                // reply.
                dialogHelper.dismissProgress();
                switch (message.what){
                    case 1:
                        String tmpQs = (String) message.obj;
                        // The literal reply "exception" marks a failed lookup and gets the generic
                        // error hint.
                        if (tmpQs.equals("exception")){
                            dialogHelper.showHint(getString(R.string.reg_ps_findback_err03));
                        }else if (tmpQs.contains("NG")){
                            String[] codes = tmpQs.split(",");
                            if (codes.length == 2){
                                if (codes[1].equals("d")){
                                    dialogHelper.showHint(getString(R.string.reg_ss_info04));
                                }
                                else if (codes[1].equals("e")){
                                    dialogHelper.showHint(getString(R.string.reg_ps_findback_err09));
                                }
                            }else{
                                dialogHelper.showHint(getString(R.string.reg_ps_findback_err03));
                            }
                        }else{
                            // Any other reply is taken as the question data and forwarded
                            // unchanged under "Qs". The username is read from the field again at
                            // this point rather than carried with the reply.
                            Intent intent = new Intent();
                            intent.setClass(context, SelectOneQuestionToAnswerAct.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("Uname",usernameInput.getText().toString());
                            bundle.putString("Qs",tmpQs);
                            intent.putExtras(bundle);
                            if (DebugConfig.isDebug()){
                                System.out.println("==================>>> uname: "+ usernameInput.getText().toString());
                                System.out.println("==================>>> tmpQs: "+ tmpQs);
                            }
                            startActivity(intent);
                        }
                        break;
                    // what 0, set when the lookup returned null, shows the generic failure hint.
                    default:
                        dialogHelper.showHint(getString(R.string.reg_ps_findback_err01));
                        break;
                }
                return false;
            }
        });
    }

    public void onClickfindbackLastStep1(View view){
        finish();
    }

    /**
     * Shows a progress dialog, then runs the blocking lookup off the main thread. The result
     * always comes back through messageHandler, which closes the dialog.
     */
    public void onClickfindbackNextStep1(View view){
        dialogHelper.showProgress(getString(R.string.reg_hint), getString(R.string.reg_ps_findback_info02));
        new Thread(new Runnable() {
            @Override
            public void run() {
                String uname = usernameInput.getText().toString();
                Message message = new Message();
                String tmpQs = questionService.getFindbackQuestion(uname);
                if (tmpQs != null){
                    message.what = 1;
                    message.obj = tmpQs;
                }else{
                    message.what = 0;
                }
                if (DebugConfig.isDebug()){
                    System.out.println("==============>>> "+ message.what);
                    System.out.println("==============>>> Q: "+ tmpQs);
                }
                // Targeting messageHandler moves the result onto the main thread for the UI work.
                message.setTarget(messageHandler);
                message.sendToTarget();
            }
        }).start();
    }

    public void onClickTitleBack(View view){ finish(); }

    /**
     * On each ACTION_DOWN, hides the soft keyboard when the touch lands outside the focused edit
     * field. The event is always passed on to super, so views still receive it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            View view = getCurrentFocus();
            if (LoginValidator.getInstance().isTouchOutsideEditText(view, event))
            {
                LoginValidator.getInstance().hideKeyboard(FindPsBackAct.this, view.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(event);
    }
}
