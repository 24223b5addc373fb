/*
 * Reads the registration fields saved in the "register" preferences, submits them on a background
 * thread, and hands the result back to the main thread through registerHandler. On success, the SN
 * code is written into the "login" preferences. Username and password are copied there only when
 * "keyChecked" is "true"; otherwise they are blanked. Either way the activity finishes and starts
 * RegisterAct008 with a "regState" extra of "true" or "false". registerHandler is created in
 * onCreate, so it exists before onClickStartRegister's thread sends its message.
 */
package com.alvivel.camera.ui.login.register;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.mc.lg.ActivityManager;
import com.mc.lg.CaNetworkUtils;
import com.alvivel.camera.R;
import com.alvivel.camera.ui.BaseFragmentActivity;
import com.alvivel.camera.ui.login.config.DebugConfig;
import com.alvivel.camera.ui.login.config.LoginDialogHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 实现注册网络请求（注册提交）
 *
 */
public class RegisterAct007 extends BaseFragmentActivity{

	/**
	 * 注册对话框
	 */
	private LoginDialogHelper loginHelper;

	/**
	 * 注册结果handler
	 */
	private Handler registerHandler;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_act007);

		//添加该Activity到ActivityManager，便于统一管理
		ActivityManager.getInstance().addActivity(this);
		// The helper owns the progress dialog and commits preference editors while showing a
		// toast.
		loginHelper=new LoginDialogHelper(this);

		//监听回调信息
		registerHandler=new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				Bundle bundle = new Bundle();
				Intent intent=new Intent();
				intent.setClass(RegisterAct007.this, RegisterAct008.class);

				// Dismissed before the switch so the waiting dialog closes on success and failure
				// alike.
				loginHelper.dismissProgress();//隐藏等待网络请求对话框
				switch(msg.what){
				// Reached only when doRegister returned 1; msg.obj then holds the six-entry array
				// built in onClickStartRegister: username, password, phone, question, answer, SN
				// code.
				case 1:
					//注册成功，把注册输入帐号、密码复制到登录窗口，便于登录
					String values[] = (String[])msg.obj;
					//保存到缓存
					SharedPreferences loginSP = getSharedPreferences("login", Context.MODE_PRIVATE);
					SharedPreferences.Editor loginEditor = loginSP.edit();
					// The SN code is stored whether or not the remember-password flag is set.
					loginEditor.putString("keySNCode", values[5]);
					// 判断是否记住密码
					if (loginSP.getString("keyChecked", "").equals("true")){

						if(values.length>2){
							//保存帐号、密码
							loginEditor.putString("keyUsername", values[0]);
							loginEditor.putString("keyPassword", values[1]);

							//输出提示信息
							loginHelper.showCommitToast(getApplicationContext(),loginEditor,
									getString(R.string.reg_short_hint006), getString(R.string.reg_short_hint007));
						}
					}else {
						// 清空用户名、密码
						loginEditor.putString("keyUsername", "");
						loginEditor.putString("keyPassword", "");

						//未勾选记住密码，则不保存并输出提示
						loginHelper.showCommitToast(getApplicationContext(), loginEditor,
								getString(R.string.reg_short_hint001), getString(R.string.reg_short_hint002));
					}

					// RegisterAct008 compares this extra with "true" to pick the success or
					// failure text.
					bundle.putString("regState", "true");
					break;

				default :
					bundle.putString("regState", "false");
					break;
				}

				//表示注册请求处理完成
				intent.putExtras(bundle);
				//显示“注册结果提示窗口”
				finish();
				// finish() only schedules this activity's removal, so the result screen still
				// starts after it.
				startActivity(intent);

				// Returning false lets the Handler also run its own handleMessage, which does
				// nothing by default.
				return false;
			}
		});

	}


	/**
	 * 开始注册，提交注册请求，显示等待对话框
	 * @param view
	 */
	public void onClickStartRegister(View view) {
		//获取缓存数据
		SharedPreferences regSP = getSharedPreferences("register", Context.MODE_PRIVATE);
		// The index order must match doRegister's argument order and the success branch's reads of
		// entries 0, 1 and 5.
		final String regValues[]=new String[6];
		regValues[0]=regSP.getString("keyUsername", "");
		regValues[1]=regSP.getString("keyPswdOne", "");
		regValues[2]=regSP.getString("keyPhoneNum", "");
		regValues[3]=regSP.getString("keyQuestion", "");
		regValues[4]=regSP.getString("keyAnswer", "");
		regValues[5]=regSP.getString("keySNCode", "");

		if(DebugConfig.isDebug()){
			System.out.println("====before register==========>>> ");
			try {
				System.out.println("username==============>>> "+regValues[0]+",len="+regValues[0].length());
				System.out.println("password==============>>> len="+regValues[1].length());
				System.out.println("phoneNum==============>>> "+regValues[2]+",len="+regValues[2].length());
				System.out.println("question==============>>> "+URLEncoder.encode(new String(regValues[3].getBytes("UTF-8")), "UTF-8"));
				System.out.println("question==============>>> "+regValues[3]+",len="+regValues[3].length()+",utf8:=len=:"+URLEncoder.encode(new String(regValues[3].getBytes("UTF-8")), "UTF-8").length());
				System.out.println("answer================>>> "+regValues[4]+",len="+regValues[4].length());
				System.out.println("SN================>>> "+regValues[5]+",len="+regValues[5].length());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}

		//显示正在注册对话框
		loginHelper.showProgress(getString(R.string.reg_hint), getString(R.string.reg_login_info06));

		// The network request runs off the main thread; regValues is final so the Runnable can
		// capture it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg=new Message();
				msg.what= doRegister(regValues);
				if(msg.what==1){
					msg.obj=regValues;//注册成功传用户、密码、联系方式
				}else{
					// Any result other than 1 is normalised to 0, so the handler's default branch
					// treats it as failure.
					msg.what=0;//注册失败，不传信息
				}

				if(DebugConfig.isDebug()){
					System.out.println("==========onClickStartRegister========>>> "+msg.what);
				}

				// sendToTarget queues the message on registerHandler's main-thread looper.
				msg.setTarget(registerHandler);
				msg.sendToTarget();
			}
		}).start();

	}

	/**
	 * 处理注册请求，返回是否注册成功
	 * @param regValues
	 * @return 注册成功返回1，否则返回0
	 */
	private int doRegister(String[] regValues){
		// A null array or one without exactly six entries fails at once, with no request sent.
		if(regValues==null||regValues.length!=6)return 0;

		//发送注册请求，获取请求结果
		CaNetworkUtils.getInstance();
		String ret =CaNetworkUtils.register(regValues[0], regValues[1], regValues[2],regValues[3], regValues[4], regValues[5]);

		if(DebugConfig.isDebug()){
			System.out.println("========RegisterAct007=====>>> ret is "+ret);
		}

		// Only the exact reply "OK" counts as success; any other string, for example "ERROR",
		// returns 0.
		if(ret.equals("OK")){
			return 1;
		}

		return 0;
	}

	/**
	 * Closes the screen from the title bar without submitting anything.
	 */
	public void onClickTitleBack(View view) {
		finish();
	}

}
