/*
 * Started service that logs in again with the account saved in the "UserInfo" preferences. On each
 * start, reLogin runs inside onStart. It requires a non-empty name and password and a nonzero
 * system id, MD5-hashes the password and calls LoginService.login2. On success it loads user info
 * and the file root, then posts to mHandler, which broadcasts "refresh_data" and stops the
 * service. Only a successful login reaches stopSelf.
 */
package com.selritia.oa.client.activity.system;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.selritia.oa.client.datamodel.system.OnlineInfo;
import com.selritia.oa.client.service.system.LoginService;
import com.selritia.oa.client.service.system.StateService;
import com.selritia.oa.client.service.userinfo.UserInfoService;
import com.selritia.oa.client.util.NewMD5;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 用上次保存的账号信息重新登录，成功后发送刷新数据的广播
 */
public class AppService extends Service{

	SharedPreferences sp;
	int times;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	public void onCreate(){
		super.onCreate();
		// Must be the same preferences file the login screen writes the last_login_ keys to.
		sp = getSharedPreferences("UserInfo",0);
		times=0;
	}
	
	public void onDestroy(){
		stopSelf();
		super.onDestroy();
	}
	
	public void onStart(Intent intent, int startId){
		super.onStart(intent, startId);
		reLogin();
	}
	
	/**
	 * 重新登录
	 */
	private void reLogin(){
		Log.i("iid", "come in relogin");
		// These literal keys equal the LAST_LOGIN_* constants in Config.
		String userName = sp.getString("last_login_user_name:", "");	// 上次登录用户名
		String password = sp.getString("last_login_password:", "");		// 上次登陆密码
		long sysId = sp.getLong("last_login_system_id:", 0);			// 上次登陆系统id
		@SuppressWarnings("unused")
		String sysName = sp.getString("last_login_system_name:", "");	// 上次登陆系统名称
		// Empty string and 0 are the defaults for missing keys, so any missing credential skips
		// the login.
		if(!userName.equals("") && !password.equals("") && sysId!=0){
			try {
				// The stored password is hashed here, so the saved value is the plain form.
				onlineInfo = loginService.login2(sysId, userName,NewMD5.MD5Encode(password));
				boolean rs = onlineInfo.isLoginState();
				Log.d("relogin", "重新登录成功:"+rs+"-------重新登录时间:"+(new SimpleDateFormat("yyyy-MM-dd hh:mm:ss")).format(new Date()));
				if (rs) {
					// 获取用户信息和文件根目录
					UserInfoService userInfoService = new UserInfoService();
					userInfoService.getUserInfo();
					loginService.getFileRoot();
					mHandler.sendEmptyMessage(1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Built when the service is constructed on the main thread, so the broadcast is sent from
	 * there.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			Log.d("relogin", "执行了一次重新登录...");
			Intent mIntent = new Intent("refresh_data");
			mIntent.putExtra("yaner", "发送广播，相当于在这里传送数据");
			sendBroadcast(mIntent);
			AppService.this.stopSelf();
		};
	};
	
	private StateService stateService = new StateService();
	private OnlineInfo onlineInfo = null; 
	LoginService loginService = new LoginService();
	
	/**
	 * Sends the user to the home screen, then ends the whole process.
	 */
	public void logout(){
		Intent startMain = new Intent(Intent.ACTION_MAIN);   
        startMain.addCategory(Intent.CATEGORY_HOME);   
        startMain.setFlags            
        (Intent.FLAG_ACTIVITY_NEW_TASK);   
        startActivity(startMain); 
		System.exit(0);
	}
	
}
