/*
 * Shows the recovery question passed as extra "Qs" in a one-row list. Tapping the row opens a
 * dialog for the answer, and LoginValidator.checkFindbackAnswer checks it on a worker thread. The
 * worker posts code 1 with the answer for an "OK" reply, or 0 otherwise, to a main-thread Handler.
 * On success the Handler passes the answer and username to ResetPasswordAct and finishes this
 * screen; on failure it shows a hint and stays. A separate button sends the username to
 * VerifyUnameSNAct for the serial-number route instead.
 */
package com.alvivel.camera.ui.login.findbackps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.alvivel.camera.R;
import com.alvivel.camera.ui.login.config.DebugConfig;
import com.alvivel.camera.ui.login.config.LoginDialogHelper;
import com.alvivel.camera.ui.login.config.LoginValidator;

public class SelectOneQuestionToAnswerAct extends Activity {
	private LoginDialogHelper loadingHelper;
	private Handler handler;
	private LoginValidator accountService;
	private String question;
	private String username;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_one_question_to_answer);
		com.mc.lg.ActivityStack.getInstance().addActivity(this);
		accountService = new LoginValidator();
		loadingHelper = new LoginDialogHelper(this);
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		question = extras.getString("Qs");
		username = extras.getString("Uname");
		
		// A single-element array, so the list always has exactly one row.
		String[] topics = {question};
		ListView listView = findViewById(R.id.listView);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(SelectOneQuestionToAnswerAct.this, R.layout.custom_list_item_1, topics);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped row's text, which is the question itself.
				String content = parent.getAdapter().getItem(position).toString();
				if(DebugConfig.isDebug()){
					System.out.println("position: " + position);
					System.out.println("id: " + id);
					System.out.println("content: " + content);
				}
				showAnswerDialog(content);
			}
		});
		// Built on the main thread, so navigation and hints in the callback run on the UI thread.
		handler = new Handler(new Handler.Callback() {
			 @Override
			 public boolean handleMessage(Message msg) {
				 loadingHelper.dismissProgress();
				 switch (msg.what) {
					 case 1://submit successfully
						 // The answer is carried in msg.obj, which the worker sets only on
						 // success.
						 String answer=(String)msg.obj;
						 Bundle bundle = new Bundle();
						 bundle.putString("Ans", answer);
						 bundle.putString("Uname", username);
						 Intent intent = new Intent();
						 intent.setClass(SelectOneQuestionToAnswerAct.this, ResetPasswordAct.class);
						 intent.putExtras(bundle);
						 // Finishing before startActivity removes this screen, so Back from
						 // ResetPasswordAct does not return here.
						 finish();
						 startActivity(intent);
					 	break;
					 case 0://prompt submit failed
					 default:
						// On failure the user stays here and can tap the question again to retry.
						loadingHelper.showHint(getString(R.string.reg_ps_findback_err04));
				 }
				 return false;
			 }
		 });
	}

	public void onClickFindbackLastStep6(View view){
		finish();
	}

	public void onClickGoToUnameSNVerify(View view){
		// Only the username is forwarded; the serial code is collected on the next screen.
		Intent intent = new Intent(this, VerifyUnameSNAct.class);
		intent.putExtra("Uname", username);
		startActivity(intent);
	}
	
	private void showAnswerDialog(String content){
		// Created fresh for each dialog and captured by the OK listener, which reads it when the
		// button is pressed.
		EditText answerInput = new EditText(this);
		answerInput.setFocusable(true);
		answerInput.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_blue1_edit2));
		AlertDialog.Builder  answerDialog = new AlertDialog.Builder(SelectOneQuestionToAnswerAct.this, AlertDialog.THEME_HOLO_LIGHT);
		// Questions over 25 characters keep only their first 25 for the title; a 30-character
		// question shows 25 characters plus "...", and shorter ones keep full text but still get
		// "...".
		if(content.length()>25)
			content = content.substring(0, 25);
		else
			content = content.substring(0);
		// The "\r\n" puts the answer prompt on a second title line.
		answerDialog.setTitle(content+"..."+"\r\n"+getString(R.string.reg_ps_findback_give_onea))
		.setIcon(R.drawable.notice)
		.setView(answerInput)
		.setNegativeButton(getString(R.string.cancel), null);
		answerDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) { 
			    // Read at OK time; an empty answer is still sent for checking.
			    final String answer = answerInput.getText().toString(); 
			    loadingHelper.showProgress(getString(R.string.reg_hint), getString(R.string.reg_ps_findback_info03));
				new Thread(new Runnable() {
					public void run() {
						Message msg = new Message();
						String result = accountService.checkFindbackAnswer(username, answer);
						// Only an exact "OK" leads to the reset screen; null or any other reply
						// gives code 0.
						if(result != null&&result.equals("OK")){
							msg.what = 1;
							msg.obj=answer;
							}
						else
							msg.what = 0;
						if(DebugConfig.isDebug()){
							System.out.println("==============>>> "+msg.what);
						}
						msg.setTarget(handler);
						msg.sendToTarget();
					}
				}).start();
			} 
		});
		answerDialog.show();
	} 

	public void onClickTitleBack(View view){
    	finish();
    }
}
