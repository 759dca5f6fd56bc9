/*
 * Singleton that logs in again with credentials saved in the "UserInfo" shared preferences.
 * reLogin reads the last user name, password and system id; if all are present, it calls login2
 * with the MD5 of the password. On success it reloads user info and the file root. Any exception
 * is printed, not passed on.
 */
package com.selritia.oa.client.activity.system;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import com.selritia.oa.client.datamodel.system.OnlineInfo;
import com.selritia.oa.client.service.system.LoginService;
import com.selritia.oa.client.service.userinfo.UserInfoService;
import com.selritia.oa.client.util.NewMD5;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 重新登录类
 */
public class ReLogin {
	
	private static Activity activity;
	private static ReLogin instance = null;
	private OnlineInfo onlineInfo = null;//在线信息体
	SharedPreferences sp;
	LoginService loginService =new LoginService();
	
	private ReLogin(Activity activity){
		this.activity = activity;
	}
	
	/**
	 * Synchronized so that concurrent first calls create only one instance; later calls ignore
	 * their argument and keep the first activity.
	 */
	public synchronized static ReLogin getInstance(Activity activity) {
		if (instance == null) {
			instance = new ReLogin(activity);
		}
		return instance;		
	}
	
	public void reLogin() {
		sp = activity.getSharedPreferences("UserInfo", 0);	
		String userName,password;
		long systemId; 
		String systemName;
		
		Log.i("iid","come in relogin");
		// The keys end with a colon and must match exactly the keys used when the values were
		// saved.
		userName=sp.getString("last_login_user_name:","");
		password=sp.getString("last_login_password:","");
		systemId=sp.getLong("last_login_system_id:",0);
		systemName=sp.getString("last_login_system_name:","");
		
		// Empty strings or a system id of 0 are the read defaults, meaning nothing was stored, so
		// no network call is made.
		if(!userName.equals("") && !password.equals("") && systemId!=0){
			try { 
				onlineInfo = loginService.login2(systemId, userName,
						NewMD5.MD5Encode(password));
				boolean rs = onlineInfo.isLoginState();// 验证是否登陆成功 
				Log.d("relogin", "重新登录成功:" + rs + "-------重新登录时间:" + 
						new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(new Date()));
				// The user info and file root requests run only after a successful login.
				if (rs) {
					UserInfoService userInfoService = new UserInfoService();
					userInfoService.getUserInfo();
					loginService.getFileRoot();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}		
		}
	}
	
}
