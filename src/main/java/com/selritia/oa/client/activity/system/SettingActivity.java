/*
 * Runs the settings screen: five buttons share one click listener that checks the password-change
 * permission, checks for updates, clears stored preferences, logs out or exits the app. Work that
 * may block runs on worker threads. The permission check, LogOffThread and ExitThread post message
 * codes to warnHandler, which changes screens or shows toasts on the main thread. Logout returns
 * to LoginActivity with auto-login turned off. Exit asks for confirmation, then ends the session,
 * moves to the home screen and ends the process.
 */
package com.selritia.oa.client.activity.system;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.common.TopBar;
import com.selritia.oa.client.config.Global;
import com.selritia.oa.client.service.system.LoginService;
import com.selritia.oa.client.service.userinfo.UserInfoService;
import com.selritia.oa.client.util.CheckUpdate;
import com.selritia.oa.client.util.Utils;
import com.selritia.oa.client.util.workflow.ActivityOperate;

/**
 * 程序设置
 * 
 */
public class SettingActivity extends Activity {
	
	/**
	 * The private "UserInfo" preferences file; cleanRecord empties it and LogOffThread clears the
	 * auto-login flag in it.
	 */
	private SharedPreferences sharePref;
	private Activity activity;

	private TopBar topbar = null;
	private String pkgName = "";
	private Resources themeResources = null;
	/**
	 * Message codes that both session threads post to warnHandler; they stay distinct from the
	 * permission codes 103 and 104 that the same handler reads.
	 */
	public final int SUCCESS = 0;
	public final int FAIL = 1;
	private UserInfoService uService = new UserInfoService();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before the content view is set a few lines below.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		ActivityOperate.getAppManager().addActivity(this);
		setContentView(R.layout.system_setting);
		sharePref = this.getSharedPreferences("UserInfo", 0);
		activity = this;

		initAppContext();
		initView();
	}

	/**
	 * 描述：初始化应用程序Context
	 */
	private void initAppContext() {
		pkgName = Global.pkgName;
		themeResources = Global.themeResources;
		// The top bar is built from the theme resources and package name just copied from Global.
		topbar = new TopBar(this, themeResources, pkgName);
		topbar.bindData();
	}

	/**
	 * 描述：初始化视图
	 */
	private void initView() {
		
		Button changePasswordButton = (Button) findViewById(R.id.system_setting_change_password);
		Button checkVersonButton = (Button) findViewById(R.id.system_setting_check_version);
		Button cleanRecordButton = (Button) findViewById(R.id.system_setting_clean_record);
		Button logoutButton = (Button) findViewById(R.id.system_setting_logout);
		Button exitButton = (Button) findViewById(R.id.system_setting_come_out);
		
		changePasswordButton.setOnClickListener(clickListener);
		checkVersonButton.setOnClickListener(clickListener);
		cleanRecordButton.setOnClickListener(clickListener);
		logoutButton.setOnClickListener(clickListener);
		exitButton.setOnClickListener(clickListener);
		
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// All five buttons share this listener, so the view id picks the action; any other id
			// falls to default and does nothing.
			switch (v.getId()) {
			// 修改密码
			case R.id.system_setting_change_password:
				Log.d("SSS","点击了修改密码");
				// The password screen opens only through the authority check, never straight from
				// this click.
				getPermissions();
				break;
			// 检查版本
			case R.id.system_setting_check_version:
				Log.d("SSS","点击了检查版本");
				checkVersion();
				break;
			// 清除记录
			case R.id.system_setting_clean_record:
				Log.d("SSS","点击了清空记录");
				cleanRecord();
				break;
			// 注销
			case R.id.system_setting_logout:
				Log.d("SSS","点击了注销");
				logout();
				break;
			// 退出
			case R.id.system_setting_come_out:
				Log.d("SSS","点击了退出");
				exit();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 描述：修改密码
	 */
	private void changePassword() {
		Intent intent = new Intent(SettingActivity.this,
				ChangePasswordActivity.class);
		startActivity(intent);
	}

	/**
	 * 描述：检查版本
	 */
	private void checkVersion() {
		CheckUpdate.getInstance().setParameters(activity, null, true).action();
	}

	/**
	 * 描述：清除记录
	 */
	private void cleanRecord() {
		// Clearing removes every key in "UserInfo", not only history: the auto-login flag and the
		// system names, addresses and ports that SysSetActivityNew keeps in the same file are
		// wiped too.
		sharePref.edit().clear().commit();
	}
	
	
	/**
	 * 描述：注销
	 */
	private void logout() {
		// The server logout runs on a worker thread; its result comes back through warnHandler.
		new LogOffThread().start();
	}

	/**
	 * 描述：退出
	 */
	private void exit() {
		// The session exit runs only after the user confirms. Cancel leaves the session as it is.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage("确认退出吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				/**
				 * 回到主屏幕
				 */
				new ExitThread().start();
				// The session exit has already started in the background; the task then moves to
				// the home screen and this activity finishes.
				Intent startMain = new Intent(Intent.ACTION_MAIN);
				startMain.addCategory(Intent.CATEGORY_HOME);
				startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(startMain);
				finish();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
			}
		});
		builder.create().show();
	}
	
	//   权限控制
		private void getPermissions(){

			// The authority lookup runs off the main thread, and its outcome is posted to
			// warnHandler so that navigation and toasts happen on the main thread.
			new Thread(){
				public void run() {

					if (uService == null) {
						uService = new UserInfoService();
					}
					// A result of "1" posts 103 and opens the password screen; any other non-null
					// string posts 104 and shows a toast; null posts nothing, so the click has no
					// visible effect.
					String permissionsStr = uService.getUserAuthority(-1, "26001");
					
					if(permissionsStr != null){

						if (permissionsStr.equals("1")) {
							warnHandler.sendEmptyMessage(103);
						}else {
							warnHandler.sendEmptyMessage(104);
						}

					}

				}
			}.start();
		}
	
	/**
	 * Created as a field on the main thread, so messages from the worker threads are handled
	 * there.
	 */
	Handler warnHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {

			// 103 该用户可以修改
			case 103:
				changePassword();
				break;
			// 104 该用户不能修改
			case 104:
				Utils.showToast(activity, "没有权限修改密码");
				break;	
				
			case SUCCESS:
				Toast.makeText(SettingActivity.this.activity, "帐号已退出！", Toast.LENGTH_SHORT).show();
				break;
			case FAIL:
				Toast.makeText(SettingActivity.this.activity, "会话状态已丢失！", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}

	};

	public class LogOffThread extends Thread {

		LoginService service = new LoginService(SettingActivity.this);

		public LogOffThread() {

		}

		@Override
		public void run() {
			
			// The timer task stops before the server exit call, whatever that call returns.
			ImTimerTask.stopTask();
			
			if (service.exit()) {
				warnHandler.sendEmptyMessage(SUCCESS);
			} else {
				warnHandler.sendEmptyMessage(FAIL);
			}

			Intent intent = new Intent();
			intent.setClass(activity, LoginActivity.class);
			// Auto-login is turned off whether or not the server exit succeeded, before
			// LoginActivity starts.
			sharePref.edit().putBoolean("cb_isAutoLogin", false).commit();
			startActivity(intent);
			finish();
		}
	}

	public class ExitThread extends Thread {

		LoginService service = new LoginService(SettingActivity.this);

		public ExitThread() {

		}

		@Override
		public void run() {
			
			ImTimerTask.stopTask();
			
			if (service.exit()) {
				warnHandler.sendEmptyMessage(SUCCESS);
			} else {
				warnHandler.sendEmptyMessage(FAIL);
			}
			// The process ends right after the result is posted.
			System.exit(0);
		}
	}
	
}
