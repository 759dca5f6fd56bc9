/*
 * Password change form. On submit it checks the three fields in order and hashes the old and new
 * passwords with MD5 into fields. It then calls UserInfoService.changePassword on a background
 * thread. A result of 1 is posted as 100 (toast and finish); anything else is posted as 101
 * (toast, stay). mHandler, created on the main thread, turns these messages into UI updates.
 */
package com.selritia.oa.client.activity.system;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.common.TopBar;
import com.selritia.oa.client.config.Global;
import com.selritia.oa.client.service.userinfo.UserInfoService;
import com.selritia.oa.client.util.NewMD5;
import com.selritia.oa.client.util.Utils;
import com.selritia.oa.client.util.workflow.ActivityOperate;

/**
 * 修改密码
 */
public class ChangePasswordActivity extends Activity {
	private EditText editOldPassword;
	private EditText editNewPassword;
	private EditText editNewAgainPassword;
	private Button summit;
	private SharedPreferences sharePref;
	private TopBar topbar = null;
	private String pkgName = "";
	private Resources themeResources = null;
	private UserInfoService uService = new UserInfoService();
	/**
	 * Hashed values written on the UI thread before changePassword starts the worker that reads
	 * them.
	 */
	private String oldPassword = "";
	private String newP ="";
	private Activity activity = this;
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				Utils.showToast(activity, "修改成功");
				finish();
				break;
			case 101:
				Utils.showToast(activity, "修改失败");
				break;

			default:
				break;
			}
		};
			
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// 将此activity添加进activity管理中
		ActivityOperate.getAppManager().addActivity(this);
		setContentView(R.layout.change_password);
		initAppContext();
		initView();

	}

	private void initAppContext() {
		pkgName = Global.pkgName;
		themeResources = Global.themeResources;
		// Topbar uses the theme resources and package name held in Global.
		topbar = new TopBar(ChangePasswordActivity.this,themeResources,pkgName);
		topbar.bindData();
	}

	private void initView() {
		
		editOldPassword = (EditText)findViewById(R.id.old_password);
		editNewPassword = (EditText)findViewById(R.id.new_password);
		editNewAgainPassword = (EditText)findViewById(R.id._password_again);
		summit = (Button)findViewById(R.id.change_password_ok);
		summit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String old = editOldPassword.getText().toString();
				String newPassword = editNewPassword.getText().toString();
				String newPasswordA = editNewAgainPassword.getText().toString();
				
				// The first failing check shows its toast and stops. For example, an old password,
				// new "a" and confirmation "b" gives "两次填写的密码不同".
				if ("".equals(old)) {
					Utils.showToast(activity, "旧密码不能为空");
				} else if ("".equals(newPassword)) {
					Utils.showToast(activity, "新密码不能为空");
				} else if ("".equals(newPasswordA)) {
					Utils.showToast(activity, "请确认新密码");
				} else if (!newPassword.equals(newPasswordA)) {
					Utils.showToast(activity, "两次填写的密码不同");
				} else {
					oldPassword = NewMD5.MD5Encode(old);
					newP = NewMD5.MD5Encode(newPasswordA);
					Utils.showProgressDialog(activity, "请稍候", "正在操作中");
					changePassword();
				}
				
				
			}
		});
	}
	
	private void changePassword(){
		
		new Thread(){
			public void run() {
				int result;
				// Creates the service again if the field has been cleared.
				if(uService == null){
					uService = new UserInfoService();
				}
				result = uService.changePassword(-1, oldPassword, newP);
				
				// Only a return of exactly 1 counts as success; any other value posts 101.
				if(result == 1){
					mHandler.sendEmptyMessage(100);
				}else{
					mHandler.sendEmptyMessage(101);
				}
				// The dialog is dismissed after the message is posted, on both outcomes.
				Utils.dismissProgressDialog();
			};
		}.start();
	}

}
