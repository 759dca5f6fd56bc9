/*
 * Runs the login screen and stores each configured system's account data in the "UserInfo" shared
 * preferences, keyed by a 1-based slot number (system_N, systemId_N, systemName_N, userName_N,
 * password_N, systemAddress_N, systemPort_N, WebServerPath_N). Choosing a system in the spinner
 * loads that slot's saved account and server address into Global, reapplies theme resources and
 * the logo, and can schedule one automatic login. loginAction checks the input, then a worker
 * thread calls the login, user-info and file-root services. UpdateHandler is the single route by
 * which worker threads reach the UI thread: each outcome is a message code, and code 11 opens
 * PanelActivity.
 */
package com.selritia.oa.client.activity.system;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.common.UserInfo;
import com.selritia.oa.client.command.system.FunctionModule;
import com.selritia.oa.client.config.Global;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.datamodel.system.Address;
import com.selritia.oa.client.datamodel.system.Login;
import com.selritia.oa.client.datamodel.system.OnlineInfo;
import com.selritia.oa.client.datamodel.system.Version;
import com.selritia.oa.client.service.system.AddressService;
import com.selritia.oa.client.service.system.LoginService;
import com.selritia.oa.client.service.system.VersionService;
import com.selritia.oa.client.service.userinfo.UserInfoService;
import com.selritia.oa.client.transport.Connector;
import com.selritia.oa.client.util.CheckUpdate;
import com.selritia.oa.client.util.NewMD5;
import com.selritia.oa.client.util.Utils;
import com.selritia.oa.client.util.workflow.ActivityOperate;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class LoginActivity extends Activity implements View.OnClickListener {
	private final String TAG = "OA";

	/**
	 * Same value as the 1003 case in UpdateHandler, which reruns checkTheme.
	 */
	private final int UPDATE_THEME = 1003;
	private Activity activity = this;
	/**
	 * Set and closed by the theme download thread; its finally block closes them again on error.
	 */
	private InputStream is;
	private OutputStream os;
	/**
	 * Built while the activity is constructed on the main thread, so the no-argument Handler binds
	 * to the main looper and every message it gets is handled on the UI thread.
	 */
	UpdateHandler handler = new UpdateHandler();
	VersionService service = new VersionService(activity);
	Version version = null;
	LoginService loginService = new LoginService(activity);
	private Button btn_login;
	private CheckBox cb_isRemberPwd;
	private CheckBox auto_login_checkbox;
	private EditText et_username, et_password;
	private TextView clearCache;
	SharedPreferences sharePref;
	private Button bt_set;
	private ImageView logoImg;
	private Spinner sysSelectSp;
	private String sysName;
	public static final int MENU_UPDATEVERSION = 0;
	public static final int MENU_SET_THEME = 10;
	public static final int MENU_CLEAR_RECORD = 20;
	public static final int MENU_EXIT = 5;

	PageData pdArea = null;
	PageData pdSys = new PageData();

	private int systemId = 0;
	private Context mContext = null;
	private FunctionModule mFModule = new FunctionModule(activity);
	private LoadDataAsyncTask loadDataAsyncTask;

	/**
	 * Starts as a default host; checkDistrict replaces it with the address of the saved address
	 * entry named "四川".
	 */
	private String WITCH_DISTRICT = "203.0.113.10";

	private boolean defTheme = true;// 是否是默认的样式

	String urlStr = "http://theme.example/themeOA/theme1.apk";

	String testString = "";
	private boolean hasThemePackage = false;
	// 当前所选择的系统名称
	private String currentSysName = "";
	/**
	 * A daemon timer, so its thread does not keep the process alive; onDestroy cancels it.
	 */
	Timer timer = new Timer(true);
	/**
	 * Loaded from the "cb_isAutoLogin" preference in initAccout and read by autoLogin.
	 */
	private Boolean is_auto_login = false;
	int lastLoginSystem;
	private OnlineInfo onlineInfo = null;
	/**
	 * Set once in onCreate; login refuses some systems unless this equals 3.
	 */
	private int ismiType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		ActivityOperate.getAppManager().addActivity(this);
		// The connector is set up before any service call; initIp sets it up again whenever a slot
		// has an address and port.
		Connector.init();
		// sharePref must be assigned before initView and initSysSpinner, which read it through the
		// chain initSysSpinner, initAccout, initIp, checkDistrict, checkTheme, initTheme.
		sharePref = getSharedPreferences("UserInfo", MODE_PRIVATE);

		ismiType = Utils.getImsiType(activity);
		// Views must exist before initSysSpinner, because that chain ends in initTheme and
		// setLoginLogo, which style these views.
		initView();
		initSysSpinner();
	}


	@Override
	protected void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Closes the theme download prompt if one is open, then rebuilds the spinner so that
		// systems added in the settings screen, or removed by "clear records", show up.
		if (dialog!=null) {
			dialog.dismiss();
		}
			initSysSpinner();
		super.onResume();
	}

	/***
	 * 下载软件
	 */
	private void downloadTheme() {
		// openConnection only creates the connection object; the network and file I/O run on the
		// new thread, while the progress dialog shows on the caller's thread.
		testString = "click_down";
		Utils.showProgressDialog(activity, "请稍候", "正在下载中...");
		try {
			final URL url = new URL(urlStr);
			final HttpURLConnection conn = (HttpURLConnection) url
					.openConnection();
			new Thread() {
				@Override
				public void run() {
					try {
						// mkdir creates only the last directory, so this relies on the parent path
						// already existing.
						File file = new File("/mnt/sdcard/selritia/");
						if (!file.exists()) {
							file.mkdir();
						}
						is = new BufferedInputStream(conn.getInputStream());
						os = new BufferedOutputStream(new FileOutputStream(
								new File(file.getAbsolutePath(), "theme1.apk")));
						if (is != null) {
							int b = -1;
							// Copies one byte per read; the buffered streams keep this from
							// becoming one system call per byte.
							while ((b = is.read()) != -1) {
								os.write(b);
							}
							is.close();
							os.close();
							installApp();// 安装程序
							// Code 1102 makes UpdateHandler close the progress dialog; it is sent
							// only after a full copy, not when an IOException occurs.
							handler.sendEmptyMessage(1102);
						}

					} catch (IOException e) {
						e.printStackTrace();
					} finally {// 出错时也关闭流并断开连接
						Utils.closeQuietly(os, is);
						conn.disconnect();
					}
				};

			}.start();

		} catch (Exception e) {

		}

	}

	public void installApp() {
		// Must match the directory and file name that downloadTheme writes.
		String fileName = "/mnt/sdcard/selritia/" + "theme1.apk";
		Intent i = new Intent();
		// A VIEW intent with the package-archive MIME type hands the file to the system package
		// installer.
		i.setAction("android.intent.action.VIEW");
		i.setDataAndType(Uri.fromFile(new File(fileName)),
				"application/vnd.android.package-archive");
		startActivity(i);
	}

	/**
	 * 初始化皮肤
	 **/
	private void initTheme() {

		// Falls back to this app's own resources. Each lookup below finds a resource by name in
		// Global.pkgName; a missing name gives identifier 0, and getDrawable or getColor then
		// throws Resources.NotFoundException.
		if (null == Global.themeResources) {
			Global.themeResources = getResources();
		}
		findViewById(R.id.login_ll_).setBackgroundDrawable(
						Global.themeResources.getDrawable(Global.themeResources
								.getIdentifier("login_bg",
										Global.DRAWABLE, Global.pkgName)));// 改变主題背景圖片
		findViewById(R.id.login_option_bg).setBackgroundDrawable(
				Global.themeResources.getDrawable(Global.themeResources
						.getIdentifier("login_option_bg", Global.DRAWABLE,
								Global.pkgName)));
		findViewById(R.id.login_sys_lay).setBackgroundDrawable(
				Global.themeResources.getDrawable(Global.themeResources
						.getIdentifier("login_user_info_bg", Global.DRAWABLE,
								Global.pkgName)));// 系统

		((TextView) findViewById(R.id.login_system))
				.setTextColor(Global.themeResources.getColor(Global.themeResources
						.getIdentifier("login_color_normal", Global.COLOR,
								Global.pkgName)));
		findViewById(R.id.login_user_name_layout).setBackgroundDrawable(
				Global.themeResources.getDrawable(Global.themeResources
						.getIdentifier("login_user_info_bg", Global.DRAWABLE,
								Global.pkgName)));
		((TextView) findViewById(R.id.login_user_name_textt))
				.setTextColor(Global.themeResources.getColor(Global.themeResources
						.getIdentifier("login_color_normal", Global.COLOR,
								Global.pkgName)));
		findViewById(R.id.login_password_lay).setBackgroundDrawable(
				Global.themeResources.getDrawable(Global.themeResources
						.getIdentifier("login_user_info_bg", Global.DRAWABLE,
								Global.pkgName)));

		((TextView) findViewById(R.id.login_password_tex))
				.setTextColor(Global.themeResources.getColor(Global.themeResources
						.getIdentifier("login_color_normal", Global.COLOR,
								Global.pkgName)));

		TextView tvRememberPassword = (TextView) findViewById(R.id.remember_password_tex);
		tvRememberPassword.setTextColor(Global.themeResources
				.getColor(Global.themeResources.getIdentifier(
						"login_color_normal", Global.COLOR, Global.pkgName)));
		et_username.setTextColor(Global.themeResources.getColor(Global.themeResources
						.getIdentifier("login_color_normal", Global.COLOR,
								Global.pkgName)));// 用戶名
		et_password.setTextColor(Global.themeResources
				.getColor(Global.themeResources.getIdentifier(
						"login_color_normal", Global.COLOR, Global.pkgName)));// 密码
		clearCache.setTextColor(Global.themeResources.getColor(Global.themeResources
						.getIdentifier("login_color_normal", Global.COLOR,
								Global.pkgName)));
		
		bt_set.setBackgroundDrawable(Global.themeResources
				.getDrawable(Global.themeResources.getIdentifier("system_set",
						"drawable", Global.pkgName)));
		
		cb_isRemberPwd.setButtonDrawable(Global.themeResources
				.getDrawable(Global.themeResources.getIdentifier("unit_dep_checkbox",
						Global.DRAWABLE, Global.pkgName)));

		auto_login_checkbox.setButtonDrawable(Global.themeResources
				.getDrawable(Global.themeResources.getIdentifier("unit_dep_checkbox",
						Global.DRAWABLE, Global.pkgName)));
		btn_login.setBackgroundDrawable(Global.themeResources.getDrawable(Global.themeResources
				.getIdentifier("btn_login_selector", Global.DRAWABLE, Global.pkgName)));
		btn_login.setTextColor(Global.themeResources.getColor(Global.themeResources
				.getIdentifier("button_text_color", Global.COLOR, Global.pkgName)));
	}

	/**
	 * 设置theme1地址
	 */
	private void checkDistrict() {
		AddressService as = new AddressService(this);
		List<Address> addressList = as.getAddressList();
		// Checks every entry, so if several are named "四川", the last one's address wins.
		for (int i = 0; i < addressList.size(); i++) {
			if (addressList.get(i).getName().equals("四川")) {
				WITCH_DISTRICT = addressList.get(i).getAddress();
				Global.SC_DISTRICT_IP = addressList.get(i).getAddress();
			}
		}
		checkTheme();

	}

	private void checkTheme() {
		try {
			// Only records whether the theme package is installed; initAppContext2 then points
			// Global at this app's own resources in either case.
			createPackageContext("com.selritia.oa.client.theme1",
							Context.CONTEXT_IGNORE_SECURITY);
			hasThemePackage = true;
		} catch (PackageManager.NameNotFoundException e) {
			hasThemePackage = false;
		}
		initAppContext2();
		initTheme();
		setLoginLogo(currentSysName);
	}

	private void initAppContext2() {
		// Marks the district name only when the current server equals that address; initIp clears
		// both values first, and checkDistrict sets SC_DISTRICT_IP again before this runs.
		if (Global.SC_DISTRICT_IP.equals(Global.address))
			Global.districtName = "四川(改)";
		defTheme = true;
		mContext = getApplicationContext();
		Global.pkgName = getPackageName();
		Global.themeResources = mContext.getResources();
	}

	private void initView() {
		et_username = (EditText) findViewById(R.id.login_username);
		et_password = (EditText) findViewById(R.id.login_password);
		cb_isRemberPwd = (CheckBox) findViewById(R.id.login_checkbox);
		auto_login_checkbox = (CheckBox) findViewById(R.id.auto_login_checkbox);
		btn_login = (Button) findViewById(R.id.login_btn0);
		clearCache = (TextView) findViewById(R.id.login_tv_set);
		logoImg = (ImageView) findViewById(R.id.login_logo_bg);
		bt_set = (Button) findViewById(R.id.system_sp_f_img);
		sysSelectSp = (Spinner) findViewById(R.id.system_select);

		btn_login.setOnClickListener(this);

		bt_set.setOnClickListener(this);

		// Each checkbox writes its preference as soon as it changes. loginAction and
		// savePersonalMessage read the preference, not the widget, and initAccout's setChecked
		// calls also trigger these listeners.
		cb_isRemberPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				sharePref = getSharedPreferences("UserInfo", MODE_PRIVATE);
				if (cb_isRemberPwd.isChecked()) {
					sharePref.edit().putBoolean("cb_isRemberPwd", true).commit();
				} else {
					sharePref.edit().putBoolean("cb_isRemberPwd", false).commit();
				}
			}
		});
		auto_login_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				sharePref = getSharedPreferences("UserInfo", MODE_PRIVATE);
				if (auto_login_checkbox.isChecked()) {
					sharePref.edit().putBoolean("cb_isAutoLogin", true).commit();
				} else {
					sharePref.edit().putBoolean("cb_isAutoLogin", false).commit();
				}

			}
		});

	}

	/** 初始化系统选择控件 **/
	private void initSysSpinner() {

		// Position 0 is always the fixed label "登陆过的系统", and stored systems follow it in slot
		// order, so spinner position N matches slot N. Example: with system_1="A" and
		// system_2="B", positions 1 and 2 are A and B.
		String[] systems = getSystems().split(",");
		System.out.println("systems" + systems.toString());
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(
				activity, R.layout.spinner, systems);
		spinnerAdapter.setDropDownViewResource(R.layout.dropdownlist);
		sysSelectSp.setAdapter(spinnerAdapter);
		// The saved position is also the slot that loginAction logs into; 0, the label, means no
		// system is chosen.
		int lastLoginSystemId = sharePref.getInt("lastLoginSystem_", 0);
		sysSelectSp.setSelection(lastLoginSystemId, true);
		systemId = lastLoginSystemId;
		sysSelectSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Stores the position as "lastLoginSystem_", which loginAction reads, and keeps
				// the name for setLoginLogo.
				systemId = position;
				sharePref.edit().putInt("lastLoginSystem_", position).commit();
				currentSysName = arg0.getItemAtPosition(position).toString();
				initAccout(position);
				initIp();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		// Loads the saved slot's account directly, so the fields are filled even before any
		// selection callback.
		initAccout(lastLoginSystemId);

	}

	/**
	 * 初始化登录界面皮肤
	 **/
	private void initLoginTheme() {
		// mContext is set only by initAppContext2, so that method must run first.
		Global.themeResources = mContext.getResources();
		initTheme();
	}

	/**
	 * 根据所选择的系统给界面添加logo图标
	 * 
	 * @param sysName
	 */
	private void setLoginLogo(String sysName) {
		System.out.println("系统名称---" + sysName);
		// Picks the logo by substring match on the system name; an empty name, as before any
		// selection, falls to the default "logo".
		if (sysName.contains("翼村通")) {
			logoImg.setImageDrawable(Global.themeResources
					.getDrawable(Global.themeResources.getIdentifier("logo1",
							Global.DRAWABLE, Global.pkgName)));
		} else if (sysName.contains("汕尾市教育局信息化办公平台")) {
			logoImg.setImageDrawable(Global.themeResources
					.getDrawable(Global.themeResources.getIdentifier("logo2",
							Global.DRAWABLE, Global.pkgName)));
		} else {
			logoImg.setImageDrawable(Global.themeResources
					.getDrawable(Global.themeResources.getIdentifier("logo",
							Global.DRAWABLE, Global.pkgName)));
		}
	}

	/**
	 * 获取系统IP
	 */
	private void initIp() {
		// Clears the district state so that checkDistrict, called at the end, can set it again for
		// the newly loaded server.
		Global.SC_DISTRICT_IP = "";
		Global.districtName = "";
		Global.address = sharePref.getString("systemAddress_" + systemId, "");
		Global.port = sharePref.getInt("systemPort_" + systemId, 0);
		Global.WebServerPath = sharePref.getString("WebServerPath_" + systemId, "");

		Log.v("system", "Global.WebServerPath:" + Global.WebServerPath);

		Log.v("system", "Global.address:" + Global.address);
		
		// Auto-login is scheduled only when the slot has both an address and a nonzero port. The
		// label slot 0 usually has no "systemAddress_0", so it never triggers.
		if (!Global.address.equals("") && Global.port != 0) {
			Connector.init();
			new Thread() {
				@Override
				public void run() {
					try {
						// The 100 ms delay runs off the UI thread; code 500 then calls autoLogin
						// back on the UI thread.
						sleep(100);
						handler.sendEmptyMessage(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
		checkDistrict();
	}

	/**
	 * 自动登录
	 */
	private void autoLogin() {
		if (is_auto_login) {
			// 每次打开登录界面只自动登录一次
			if (loadDataAsyncTask != null)
				return;
			loadDataAsyncTask = new LoadDataAsyncTask();
			loadDataAsyncTask.execute("");
		}
	}

	private String getSystems() {
		StringBuilder sb = new StringBuilder();
		sb.append("登陆过的系统");
		sb.append(",");
		List<Long> systemIds = new ArrayList<Long>();
		int i = 1;
		// Reads slots from 1 until the first empty name and appends that empty name too, then cuts
		// at the last comma. Example: system_1="A", system_2="" builds "登陆过的系统,A," and returns
		// "登陆过的系统,A"; with no slots it returns just the label.
		while (true) {
			String sysName = sharePref.getString("system_" + i, "");
			long systemId = sharePref.getLong("systemId_" + i, 0);
			systemIds.add(systemId);
			sb.append(sysName);
			if (sysName.equals("") || sysName == null) {
				break;
			}
			sb.append(",");
			i++;
		}
		String strTmp = sb.toString();
		return strTmp.substring(0, strTmp.lastIndexOf(","));
	}

	/**
	 * 设置系统
	 */
	private void setSystemId() {
		// The first free slot number goes to the settings screen as the "num" extra, so a new
		// system is stored after the existing ones.
		int num = initSysName();
		Boolean Net = Utils.isNetworkAvailable(LoginActivity.this);
		if(Net){
			Intent intent = new Intent();
			intent.putExtra("num", num);
			intent.setClass(activity, SysSetActivityNew2.class);
			startActivity(intent);
		}else{
			Utils.showDialog(activity, "网络连接失败,请检查网络配置","提示");
		}
		
	}

	/**
	 * 获取用户名和密码
	 * 
	 * @param num
	 */
	private void initAccout(int num) {
		// Both checkbox preferences are global, not per slot.
		Boolean bRememberPwd = sharePref.getBoolean("cb_isRemberPwd", false);
		is_auto_login = sharePref.getBoolean("cb_isAutoLogin", false);
		String inputName = et_username.getText().toString().trim();
		String inputPw = et_password.getText().toString().trim();

		String uid = sharePref.getString("userName_" + num, "");
		// A stored value replaces the field; when nothing is stored, the field keeps the user's
		// trimmed input.
		if (uid.equals("") || uid == null) {
			et_username.setText(inputName);
		} else {
			et_username.setText(uid);
		}

		String pwd = sharePref.getString("password_" + num, "");
		if (pwd.equals("") || pwd == null) {
			et_password.setText(inputPw);
		} else {
			et_password.setText(pwd);
		}
		cb_isRemberPwd.setChecked(bRememberPwd);
		auto_login_checkbox.setChecked(is_auto_login);
		initIp();

	}

	/**
	 * Returns the first slot from 1 whose "systemId_" is missing or 0. Example: ids stored in
	 * slots 1 and 2 give 3. This checks ids, while getSystems stops at the first empty name.
	 */
	private int initSysName() {
		int i = 1;
		while (true) {
			long sysId = sharePref.getLong("systemId_" + i, 0);
			if (sysId == 0) {
				int sysNameId = i;
				System.out.println("系统编号-----" + sysNameId);
				return sysNameId;
			}
			i++;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.system_sp_f_img:
			setSystemId();
			break;
		case R.id.login_btn0:
			loginAction();
			break;
		default:
			break;
		}

	}

	private void loginAction() {
		final String username = et_username.getText().toString().trim();
		final String password = et_password.getText().toString().trim();

		// Reads the slot from preferences, which the spinner listener writes, rather than from the
		// systemId field.
		lastLoginSystem = sharePref.getInt("lastLoginSystem_", 0);
		Boolean bRememberPwd = sharePref.getBoolean("cb_isRemberPwd", false);

		if ("".equals(username)) {
			et_username.setError("请输入账号");
		} else if ("".equals(password)) {
			et_password.setError("请输入密码");
		} else if (lastLoginSystem == 0) {
			Toast.makeText(getApplicationContext(), "请设置系统", 2000).show();
		} else {
			// Credentials are saved or cleared before the request, so the remember setting takes
			// effect even if login later fails.
			if (bRememberPwd) {
				sharePref.edit()
						.putString("userName_" + lastLoginSystem, username)
						.commit();
				sharePref.edit()
						.putString("password_" + lastLoginSystem, password)
						.commit();
			} else {
				sharePref.edit().putString("userName_" + lastLoginSystem, "")
						.commit();
				sharePref.edit().putString("password_" + lastLoginSystem, "")
						.commit();
			}
			login(username, password, lastLoginSystem);
		}

	}

	/**
	 * 登录
	 * 
	 * @param username用户名
	 * @param password密码
	 * @param lastLoginSystem系统Id
	 */
	private void login(final String username, final String password,
			final int lastLoginSystem) {
		// 获取sp中系统名称
		sysName = sharePref.getString("systemName_" + lastLoginSystem, "");

		// For these system names, or this server address, the login is refused unless ismiType is
		// 3, and no request is sent.
		if (sysName.equals("斗门版") && ismiType!=3) {
			Utils.showToast(activity, "非电信号码，不能登录");
		} else if(sysName.equals("黔西南教育协同办公平台") && ismiType!=3){
			Utils.showToast(activity, "非电信号码，不能登录");
		}else if(sysName.equals("萍乡中学协同办公平台") && ismiType!=3){
			Utils.showToast(activity, "非电信号码，不能登录");
		}else if(Global.address.equals("203.0.113.20") && ismiType!=3){
			Utils.showToast(activity, "非电信号码，不能登录");
		}else {
			Utils.showProgressDialog(activity, "请稍候", "正在连接服务器...");
			
			
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					// The worker gets its own looper so that services creating Handlers or toasts
					// on this thread can work.
					Looper.prepare();

					try {
						// Falls back to -1 when the slot has no stored id.
						Long sysId = sharePref.getLong("systemId_"
								+ lastLoginSystem, -1);
						Log.d("LOGIN", "sysId:" + sysId);
						Log.d("LOGIN", "username:" + username);
						// Acts as a 30-second timeout: code 12 shows a "server busy" toast unless
						// it is removed first. The finally block removes it, so it fires only if
						// the calls below block that long.
						handler.sendEmptyMessageDelayed(12, 30000);
						onlineInfo = loginService.login2(sysId, username,
								NewMD5.MD5Encode(password));

						// Codes sent back: 0 means the server refused (UpdateHandler shows
						// onlineInfo's error message), 2 means user info or file root failed, 1
						// means an exception, and 11 means success.
						boolean rs = onlineInfo.isLoginState();
						if (rs) {
							UserInfoService userInfoService = new UserInfoService(
									activity);
							if (userInfoService.getUserInfo()) {
								if (loginService.getFileRoot()) {
									// 登录成功之后保存
									savePersonalMessage(lastLoginSystem, sysId,
											username, password);
									// 一次性获取用户部分信息数据
									userInfoService.getUserOtherInfo(-1, 63);
									// 一次性获取用户全部信息
									userInfoService.getUserInfoDetail(-1,
											419596);

									if (sysName
											.contains("河源市教育局办公平台")
											&& UserInfo.companyName
													.equals("和平县教育局")) {
										// For this system and company pair, a non-3 ismiType turns
										// auto-login off and posts code 800, which exits the app
										// after 4 seconds.
										if (ismiType == 3) {
											handler.removeMessages(12);
											handler.sendEmptyMessage(11);
										} else {
											Utils
													.showToast(activity,
															"账号异常，请联系客服人员");
											sharePref.edit()
													.putBoolean(
															"cb_isAutoLogin",
															false).commit();
											handler.sendEmptyMessageDelayed(
													800, 4000);
										}
									} else {
										handler.removeMessages(12);
										handler.sendEmptyMessage(11);
									}
								} else {
									handler.sendEmptyMessage(2);
								}
							} else {
								handler.sendEmptyMessage(2);
							}
							Utils.dismissProgressDialog();
						} else {
							Utils.dismissProgressDialog();
							handler.sendEmptyMessage(0);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Utils.dismissProgressDialog();
						handler.sendEmptyMessage(1);
					} finally {
						handler.removeMessages(12);
						Utils.dismissProgressDialog();
					}
					// 先处理本线程已排队的消息(服务的错误提示), 再退出消息循环
					Utils.quitLooperLater();
					Looper.loop();
				}
			});
			thread.start();
		}
		
		
		
	}

	/**
	 * 登录成功之后保存
	 * 
	 * @param lastLoginSystem
	 * @param sysId
	 * @param username
	 * @param password
	 */
	private void savePersonalMessage(int lastLoginSystem, long sysId,
			String username, String password) {
		// 保存登陆信息.
		boolean isRemberPassword = sharePref.getBoolean("cb_isRemberPwd", false);

		// The username is kept in either case; only the password depends on the remember setting.
		// The last_login_* keys below are written either way.
		if (isRemberPassword) {
			sharePref.edit().putString("userName_" + lastLoginSystem, username)
					.commit();
			sharePref.edit().putString("password_" + lastLoginSystem, password)
					.commit();
		} else {
			sharePref.edit().putString("userName_" + lastLoginSystem, username)
					.commit();
			sharePref.edit().putString("password_" + lastLoginSystem, "")
					.commit();
		}
		sharePref.edit().putString("last_login_user_name:", username).commit();
		sharePref.edit().putString("last_login_password:", password).commit();
		sharePref.edit().putLong("last_login_system_id:", sysId).commit();
		String tmp = sharePref.getString("systemName_" + lastLoginSystem, "");
		// Copies the system name into "system_N", the key getSystems lists, so the system appears
		// in the spinner after its first successful login.
		sharePref.edit().putString("system_" + lastLoginSystem, tmp).commit();

		Login login = loginService.getSystemInfoNew(-1, 31);

		// When the system info call returns null, the server path, send way and function modules
		// keep their previous values.
		if (login != null) {
			Global.WebServerPath = login.getSysSite();
			Global.isSchoolSystem = loginService.getSystemSetupInfo(1);
			Utils.showLog("ww", "isSchoolSystem:" + Global.isSchoolSystem);
			Utils.showLog("ww", "isHasYXT:" + login.isHasYXT());
			sharePref.edit()
					.putString("WebServerPath_" + lastLoginSystem,
							login.getSysSite()).commit();
			int messageSendWay = loginService.getSystemSetupInfo(1);
			sharePref.edit().putInt("sendWay", messageSendWay).commit();
			Utils.showLog("sss", "login.getFunctionModule():"
					+ login.getFunctionModule());
			boolean isHasYXT = login.isHasYXT();
			mFModule.setHasYXT(isHasYXT);
			// Module 15 is always appended to the list returned by the server.
			mFModule.setFunctionModule(login.getFunctionModule() + ",15"
					+ "");

		}
	}

	/**
	 * Created only by autoLogin; its background step does nothing, so it just runs loginAction on
	 * the UI thread afterwards.
	 */
	class LoadDataAsyncTask extends AsyncTask<String, Integer, Integer> {

		private final int RESULT_OK = 10000;

		// 登录要读写界面, 在界面线程执行; 其中的网络请求另有线程
		@Override
		protected void onPostExecute(Integer result) {
			loginAction();
		}

		@Override
		protected Integer doInBackground(String... params) {
			return RESULT_OK;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			exitAlertDialog();
			break;
		}

		// Returns false for every key, including back after the dialog is shown.
		return false;
	}

	public void exitAlertDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage("确认退出吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent startMain = new Intent(Intent.ACTION_MAIN);
						// The home screen is started first so the user lands there while the
						// process ends.
						startMain.addCategory(Intent.CATEGORY_HOME);
						startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(startMain);
						System.exit(0);
						finish();
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.create().show();
	}

	/**
	 * 主题包下载对话框
	 */
	AlertDialog dialog = null;

	/**
	 * The dialog cannot be dismissed by touching outside or pressing back, so the user must choose
	 * download or leave. It is kept in a field so onResume can close it.
	 */
	public void updateThemeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage("缺少主题包，需要现在下载吗？");
		builder.setTitle("初始化数据");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						downloadTheme();
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		dialog = builder.show();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
	}

	class DownloadThread extends Thread {

		@Override
		public void run() {
			// Result -1 shows a failure toast and 0 installs the downloaded file; any other result
			// does nothing besides closing the progress dialog.
			int result = service.updateVersion(version);
			Utils.dismissProgressDialog();
			switch (result) {
			case -1:
				handler.sendEmptyMessage(1000);
				break;
			case 0:
				service.install("selritia/OA.apk");
				break;
			}
		}
	}

	class UpdateHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			System.out.println("msg.what----" + msg.what);
			switch (msg.what) {
			case 1:
				Utils.showDialog(activity, "网络连接失败,请检查网络配置.", "提示");
				break;
			case 0:
				// Relies on the login thread having set onlineInfo before sending code 0.
				Utils.showDialog(activity, onlineInfo.getErrorMessage(), "提示");
				break;
			case 2:
				Utils.showDialog(activity, "登录失败，请重试", "提示");
				break;
			case 11:
				Intent intent = new Intent();
				intent.setClass(activity, PanelActivity.class);
				startActivity(intent);

				break;
			case 12:
				// The 30-second login timeout posted by login.
				Utils.dismissProgressDialog();
				Utils.showToast(activity, "服务器繁忙,请稍后重新启动");
				break;
			case 13: // 退出系统
				ActivityOperate.getAppManager().AppExit(activity);
				break;
			case 800: // 退出系统
				// Sent 4 seconds after the refused company-account toast, so the toast shows
				// before the app exits.
				ActivityOperate.getAppManager().AppExit(activity);
				break;
			case 1000:
				Toast.makeText(activity, "下载失败！",  Toast.LENGTH_SHORT).show();
				break;
			case 1003:
				checkTheme();
				break;
			case 1102: // 关闭下载进度条
				Utils.dismissProgressDialog();
				break;
			case 500:
				// Posted by initIp 100 ms after a slot with a usable address loads.
				autoLogin();
				break;
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// The third argument is the sort order, so the menu shows "检查版本" (0), then "退出" (5), then
		// "清空记录" (20).
		menu.add(0, MENU_UPDATEVERSION, 0, "检查版本");
		menu.add(0, MENU_CLEAR_RECORD, 20, "清空记录");
		menu.add(0, MENU_EXIT, 5, "退出");
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// 更新
		case MENU_UPDATEVERSION:
			sharePref.getString("systemName_" + lastLoginSystem, "");
					// The version check runs with this activity and a true flag; the null argument
					// is passed straight through.
					CheckUpdate.getInstance().setParameters(activity, null, true)
					.action();
			
			break;
		case MENU_EXIT:
			exitAlertDialog();
			break;
		case MENU_SET_THEME:
			Utils.startActivity(mContext, ThemeActivity.class);
			break;
		case MENU_CLEAR_RECORD:
			// Removes every slot, the saved credentials and both checkbox flags; calling onResume
			// then rebuilds the spinner with only the label entry.
			sharePref.edit().clear().commit();
			onResume();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}
