/*
 * Shows the registration result carried in the "regState" extra and wipes the temporary "register"
 * preferences as soon as the screen opens. Three button handlers then leave the screen: to login
 * after success, back to RegisterAct to retry, or to login on cancel. Each starts its target
 * first, then closes every activity tracked by ActivityManager, then finishes itself.
 */
package com.alvivel.camera.ui.login.register;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mc.lg.ActivityManager;
import com.alvivel.camera.R;
import com.alvivel.camera.ui.BaseFragmentActivity;
import com.alvivel.camera.ui.login.LoginAct;
import com.alvivel.camera.ui.login.RegisterAct;
import com.alvivel.camera.ui.login.config.LoginDialogHelper;

/**
 * 实现注册结果提示（成功、失败）
 *
 */
public class RegisterAct008 extends BaseFragmentActivity {
	/**
	 * 显示注册结果，分别为：成功、失败
	 */
	private TextView regStateText;

	/**
	 * 注册对话框
	 */
	private LoginDialogHelper loginHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_act008);

		//初始化控件
		regStateText=findViewById(R.id.textView9);
		loginHelper=new LoginDialogHelper(this);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Only the exact string "true" selects the success text; a missing value defaults to ""
		// and shows the failure text.
		if(bundle.getString("regState", "").equals("true"))	
			regStateText.setText(getString(R.string.reg_login_info02));
		else
			regStateText.setText(getString(R.string.reg_login_info03));
		//清除注册时的临时缓存数据
		clearPreferences("register");
	}

	/**
	 * 清除指定sharedPreferences文件所有内容，并输出提示信息
	 * @param spName
	 */
	private void clearPreferences(String spName){
		// 注册完毕后，清空缓存文件
		SharedPreferences regSP = getSharedPreferences(spName,MODE_PRIVATE);
		SharedPreferences.Editor regEditor = regSP.edit();
		// clear() only marks the editor; nothing is removed until showCommitToast commits the
		// editor it is given.
		regEditor.clear();

		//提交修改并输出提示信息
		loginHelper.showCommitToast(getApplicationContext(), regEditor, getString(R.string.reg_short_hint006), getString(R.string.reg_short_hint007));
	}

	/**
	 * 跳转到登录界面
	 * @param view
	 */
	public void onClickRegisterOK(View view) {
		startActivity(new Intent(this, LoginAct.class));

		//关闭所有Activity
		ActivityManager.getInstance().finishAll();

		// onCreate never adds this activity to ActivityManager, so it is finished separately.
		this.finish();
	}
	/**
	 * 注册失败后，重新注册
	 * 跳转到注册界面
	 * @param view
	 */
	public void onClickRegFailReReg(View view) {
		Intent intent=new Intent(this, RegisterAct.class);
		// The extra value 1 tells RegisterAct it was opened as a retry after a failed
		// registration.
		intent.putExtra("regFailreReg", 1);//重新注册标志
		startActivity(intent);
		ActivityManager.getInstance().finishAll();
		this.finish();
	}
	/**
	 * 注册失败后，选择取消注册
	 * 跳转到登录界面
	 * @param view
	 */
	public void onClickRegFailCancel(View view) {
		startActivity(new Intent(this, LoginAct.class));

		//关闭所有Activity
		ActivityManager.getInstance().finishAll();

		this.finish();
	}

}
