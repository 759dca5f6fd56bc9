/*
 * Drives the main panel screen: a grid of function menus with count badges, a shortcut grid, and a
 * to-do list merged from pending dispatches, documents and unread mail. onCreate loads the theme
 * globals, builds both grids, registers two broadcast receivers, starts the IM polling timer and
 * OnStateService, and fetches system settings and user details on a worker thread into Global and
 * UserInfo. Each onResume starts worker threads that fetch counts and lists and hand results to
 * the main-thread UpdateHandler: what 0 redraws badges from pending, what 1 redraws the to-do
 * list. The back key and the options menu lead to exit, log-off or an update check.
 */
package com.selritia.oa.client.activity.system;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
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
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.common.TopBar;
import com.selritia.oa.client.activity.common.UserInfo;
import com.selritia.oa.client.activity.dispatch.DispatchTransactTab;
import com.selritia.oa.client.activity.document.DocumentDetailTab;
import com.selritia.oa.client.activity.mail.MailReceiveDetailTab;
import com.selritia.oa.client.config.Global;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.datamodel.common.Common;
import com.selritia.oa.client.datamodel.dispatch.Dispatch;
import com.selritia.oa.client.datamodel.document.Document;
import com.selritia.oa.client.datamodel.im.Im;
import com.selritia.oa.client.datamodel.mail.Mail;
import com.selritia.oa.client.datamodel.system.MenuS;
import com.selritia.oa.client.datamodel.system.Pending;
import com.selritia.oa.client.datamodel.user.User;
import com.selritia.oa.client.db.im.ImDbControler;
import com.selritia.oa.client.service.common.CommonService;
import com.selritia.oa.client.service.dispatch.DispatchService;
import com.selritia.oa.client.service.document.DocumentService;
import com.selritia.oa.client.service.mail.MailService;
import com.selritia.oa.client.service.report.ReportService;
import com.selritia.oa.client.service.system.ImTimerService;
import com.selritia.oa.client.service.system.LoginService;
import com.selritia.oa.client.service.system.MenuPservice;
import com.selritia.oa.client.service.system.MenuService;
import com.selritia.oa.client.service.system.PendingService;
import com.selritia.oa.client.service.userinfo.UserInfoService;
import com.selritia.oa.client.service.userworkflow.UserWorkFlowService;
import com.selritia.oa.client.service.workflow.WorkFlowService;
import com.selritia.oa.client.util.CheckUpdate;
import com.selritia.oa.client.util.Utils;
import com.selritia.oa.client.util.workflow.ActivityOperate;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 面板
 */
public class PanelActivity extends Activity {
	/**
	 * Outer-instance reference used by inner classes and anonymous listeners, where this would
	 * name the inner object.
	 */
	private Activity activity = this;
	private GridAdapter adapter;
	private Pending pending = null;
	private LinearLayout quickLayout;
	private RelativeLayout toDoListLayout;
	/**
	 * Created while the activity is constructed on the main thread, so it is bound to the main
	 * looper; worker threads post to it whenever views must change.
	 */
	private UpdateHandler handler = new UpdateHandler();
	private LoadDataAsyncTask loadDataAsyncTask;
	private TopBar topbar = null;
	private DispatchService service = new DispatchService(this);
	private DocumentService documentService = new DocumentService(this);

	private ReportService reportService = new ReportService(this);
	private MailService mailService = new MailService(this);
	/**
	 * Replaced wholesale on the main thread by getPendingListThread; dealWithToDoList reads these
	 * three pages.
	 */
	protected PageData pageData = new PageData();
	protected PageData docPageData = new PageData();
	private PageData mailPageData = new PageData();
	/**
	 * Page index used by all three pending-list fetches, taken from Global.
	 */
	protected int pageNum = Global.pageNum;
	/**
	 * Rows of the to-do list. Each map carries title, priority, type, the source object and a sign
	 * of dis, doc or mail that the click handler in initData4 switches on.
	 */
	private List<Map<String, Object>> toDoList = new ArrayList<Map<String, Object>>();
	/**
	 * Reused for every dispatch or document click, so extras set by an earlier click stay on it
	 * until overwritten.
	 */
	private Intent intent = new Intent();
	private Intent docIntent = new Intent();
	public final static int SUCCESS = 0;
	public final static int FAIL = 1;
	// 检测版本更新
	public final static int MENU_UPDATEVERSION = Menu.FIRST + 9;
	// 注销
	public final static int MENU_LOG_OFF = Menu.FIRST + 19;
	/**
	 * Request code for starting the IM list; onActivityResult matches it to restart the timer.
	 */
	private static final int activityNum = 8;
	private List<MenuS> menuList1;
	private List<MenuS> menuList3;
	/**
	 * Scratch map reassigned for each menu in initData1; the grid keeps the maps, not this field.
	 */
	private HashMap<String, Object> map;
	/**
	 * Model of the main grid: entry i holds the icon, name, badge count and MenuS of grid cell i.
	 * ItemClickListener reads it by position; initData2 and getPendingListThread find cells by
	 * ItemText.
	 */
	private ArrayList<HashMap<String, Object>> lstImageItem;

	private SharedPreferences sharePref;
	private WorkFlowService workFlowService;
	private UserWorkFlowService userWorkFlowService;
	private String actionService = "com.selritia.oa.client.keep_online";
	private Intent OnStateIntent;
	private final String WITCH_DISTRICT = "203.0.113.20";

	/** menu：初始化 模块包名 */
	private String pkgName = "";
	/** 主题资源 */
	private Resources themeResources = null;

	/**
	 * requestWindowFeature has to come before setContentView or the platform throws.
	 * initAppContext runs before initView because initData1 resolves icons through themeResources
	 * and pkgName.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 请求特性
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// 将当前Activity添加到Activity栈
		ActivityOperate.getAppManager().addActivity(this);

		setContentView(R.layout.panel);
		// The same preferences file in which LogOffThread turns off cb_isAutoLogin.
		sharePref = getSharedPreferences("UserInfo",
				MODE_PRIVATE);
		workFlowService = new WorkFlowService(activity);
		userWorkFlowService = new UserWorkFlowService(activity);
		/** 初始化主题包 */
		initAppContext();
		initView();
		myReceiver();
		// 检测版本更新
		CheckUpdate.getInstance().setParameters(activity, null, false).action();

		initSystem();

		// 停掉 心跳服务
		registerBoradcastReceiver(ACTION_STOP_TIMER);
		keepStateService();
	}

	// 保持在线服务
	private void keepStateService() {
		// The service intent is kept in a field; it is only started here.
		OnStateIntent = new Intent(PanelActivity.this,OnStateService.class);
		startService(OnStateIntent);
		System.out.println("开始服务---------------");
	}

	/**
	 * 刷新数据
	 */
	@Override
	protected void onResume() {
		// Runs on first show and on every return to the panel, so badges and the to-do list pick
		// up changes made in other screens.
		refreshData();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		unregisterReceiver(mBroadcastReceiver);
	}

	/**
	 * 刷新数据
	 */
	private void refreshData() {
		// A new load is skipped while the previous task has not finished. doInBackground only
		// starts two threads and returns, so the task finishes almost at once and this check does
		// not wait for those threads.
		if (loadDataAsyncTask != null) {
			AsyncTask.Status status = loadDataAsyncTask.getStatus();
			if (status != AsyncTask.Status.FINISHED) {
				return;
			}
		}
		loadDataAsyncTask = new LoadDataAsyncTask();
		loadDataAsyncTask.execute("");
	}

	/**
	 * Static, so it refers to the receiver of the most recently created panel.
	 */
	public static ImBroadcastReceiver receiver = null;

	/**
	 * Registers for the IM message broadcast and creates dbctrl before the timer starts;
	 * initImData reads dbctrl, so this must run before any refresh. The timer interval here is 30
	 * * 1000 ms, 30 seconds.
	 */
	public void myReceiver() {
		receiver = new ImBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.selritia.oa.client.activity.im.message");
		registerReceiver(receiver, filter);

		dbctrl = new ImDbControler(activity);
		timerTask.startTask(activity, 30 * 1000L, dbctrl);
	}

	class ImBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The list goes into the shared imList field; an absent or empty list leaves the
			// badges unchanged.
			imList = intent.getStringArrayListExtra("msgList");
			try {
				if (imList != null && imList.size() > 0) {
					initImData();
					// What 0 equals SUCCESS, so initData2 redraws the badges with the new IM
					// count.
					handler.sendEmptyMessage(0);// 会话
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 初始化系统设置
	 * 
	 * @return void
	 */
	private void initSystem() {
		// 获取系统配置参数--集团端连接判断
		new Thread(new Runnable() {
			// The network calls run on this worker thread. A null configuration leaves the Global
			// settings at their previous values.
			public void run() {
				Common c = command.getSystemConfiguration(7);
				if (c != null) {
					Global.systemFlag = c.getFlag();
					Global.systemStartTime = c.getSystemStartTime();
					Global.dataCycle = c.getDataCycle();
				}

				Global.userWorkFlowCompetence = userWorkFlowService
						.getSystemConfigration(3);

				// The result may be null; initDetailInfo then leaves UserInfo as it was.
				User user = userService.getUserInfoDetail(
						-1, 0x7FFFF);
				initDetailInfo(user);
			}
		}).start();
	}

	/**
	 * Copies identity, unit, department, job, contact and rank fields of the user into the static
	 * UserInfo holder; initImData later filters unread messages by UserInfo.userId. Runs on the
	 * initSystem worker thread.
	 */
	private void initDetailInfo(User user) {
		if (user != null) {
			UserInfo.userId = user.getUserId();
			UserInfo.userName = user.getUserName();
			UserInfo.userAccount = user.getUserAccount();
			UserInfo.userSex = user.getSex();

			UserInfo.companyId = user.getUnitId();
			UserInfo.companyName = user.getUnitName();
			UserInfo.departmentId = user.getDepartmentId();
			UserInfo.departmentName = user.getDepartmentName();
			UserInfo.userJobId = user.getJobId();
			UserInfo.userJobName = user.getJobName();

			UserInfo.userNember = user.getUserNumber();
			UserInfo.userTelephone = user.getTelephone();
			UserInfo.phoneNum = user.getPhone();
			UserInfo.userMail = user.getMail();
			UserInfo.userEntryTime = user.getEmployDate();// 入职时间
			UserInfo.userPic = user.getPhotoPath();
			UserInfo.userRankId = user.getRankId();
			UserInfo.userRank = user.getRankName();
		}
	}

	/**
	 * Takes the theme resources and package name already set in Global and binds the top bar with
	 * them.
	 */
	private void initAppContext() {
		this.pkgName = Global.pkgName;
		this.themeResources = Global.themeResources;
		topbar = new TopBar(this, themeResources, pkgName);
		topbar.bindData();
	}

	private void initTheme() {
		if (themeResources == null) {
			themeResources = getResources();
		}

		findViewById(R.id.panel).setBackgroundDrawable(
				themeResources.getDrawable(themeResources.getIdentifier("bg",
						Global.DRAWABLE, pkgName)));

		findViewById(R.id.panel_rl_notice).setBackgroundDrawable(
				themeResources.getDrawable(themeResources.getIdentifier(
						"panel_view_bg", Global.DRAWABLE, pkgName)));

		((TextView) findViewById(R.id.to_do_list_num)).setTextColor(themeResources
				.getColor(themeResources.getIdentifier("panel_text_color3",
						Global.COLOR, pkgName)));

		findViewById(R.id.panel_ll_shortcuts).setBackgroundDrawable(
				themeResources.getDrawable(themeResources.getIdentifier(
						"panel_quick_bg", Global.DRAWABLE, pkgName)));

	}

	/**
	 * initData1 must run first: initData3 reads menuList1 and builds the shortcut grid only when
	 * that list is non-empty.
	 */
	private void initView() {
		toDoListLayout = (RelativeLayout) findViewById(R.id.panel_rl_notice);
		quickLayout = (LinearLayout) findViewById(R.id.panel_ll_shortcuts);

		initData1();
		initData3();
	}

	/**
	 * 待办事项
	 */
	private void initData4() {
		// Rebuilt on the main thread each time the to-do data arrives: the header shows the row
		// count, e.g. 您有3条待办事项 for three rows, and a fresh adapter and click listener are
		// attached.
		ListView lv = (ListView) findViewById(R.id.to_do_list_lv);
		TextView tv = (TextView) findViewById(R.id.to_do_list_num);
		String noticeText;
		int num = toDoList.size();
		if (num == 0) {
			noticeText = "没有待办事项";
		} else {
			noticeText = "您有" + num + "条待办事项";
		}
		tv.setText(noticeText);
		SystemListAdapter adapter = new SystemListAdapter(this, toDoList);
		adapter.notifyDataSetChanged();
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Dispatch dispatch;
				Document document;
				Map<String, Object> map = toDoList.get(position);
				if (map.get("sign").equals("dis")) {

					dispatch = (Dispatch) map.get("object");
					intent.putExtra("dispatch", dispatch);
					intent.putExtra("transactType", dispatch.getTransactType());
					intent.setClass(PanelActivity.this,
							DispatchTransactTab.class);
					startActivity(intent);
				} else if (map.get("sign").equals("doc")) {
					document = (Document) map.get("object");
					docIntent.putExtra("document", document);
					docIntent.setClass(PanelActivity.this,
							DocumentDetailTab.class);
					startActivity(docIntent);
				} else if (map.get("sign").equals("mail")) {
					Intent intent = new Intent();
					// 同收件箱: 传入待办中邮件的编号列表与本邮件的编号
					ArrayList<String> mailIds = new ArrayList<String>();
					ArrayList<String> detailIds = new ArrayList<String>();
					for (Map<String, Object> m : toDoList) {
						if (m.get("sign").equals("mail")) {
							mailIds.add(((Mail) m.get("object")).getMailId() + "");
							detailIds.add(((Mail) m.get("object")).getId() + "");
						}
					}
					intent.putStringArrayListExtra("mail_ids", mailIds);
					intent.putStringArrayListExtra("id4receiveDetail", detailIds);
					intent.putExtra("id4receiveDetailId", ((Mail) map.get("object")).getId() + "");
					intent.putExtra("whereComeWith", 0);
					intent.putExtra("mail", (Mail) map.get("object"));
					intent.putExtra("where", 0);
					intent.putExtra("backlog", true);
					intent.setClass(activity, MailReceiveDetailTab.class);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Loads the main menus and builds one grid cell per menu, looking up each icon by name in
	 * themeResources under pkgName. An exception while building a cell skips that menu, so
	 * lstImageItem can be shorter than menuList1; only lstImageItem positions match the grid.
	 */
	@SuppressWarnings("deprecation")
	private void initData1() {
		GridView gridview = (GridView) findViewById(R.id.gridview1);
		MenuService service = new MenuService(this);
		menuList1 = service.getMenuList();
		// An empty list only shows a toast; the grid is still set up with no cells, and initData3
		// then leaves the shortcut grid without an adapter.
		if (menuList1.size() == 0) {
			Utils.showToast(activity, "功能模块为空,请联系客服");
		}
		lstImageItem = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < menuList1.size(); i++) {
			try {
				MenuS menu = menuList1.get(i);

				map = new HashMap<String, Object>();

				/** menu：初始化 图标中文名对应关系 */
				int icon = themeResources
						.getIdentifier(menu.getIcon(), Global.DRAWABLE, pkgName);
				Drawable iconDrawable = themeResources.getDrawable(icon);
				String name = menu.getName();

				// For this district name six modules are left out of the grid; every other
				// district shows all menus.
				if (Global.districtName.equals("四川(改)")) {
					if (!name.equals("工作报告") &&
						!name.equals("留言箱") && 
						!name.equals("日程安排") && 
						!name.equals("即时聊天") && 
						!name.equals("监控系统") && 
						!name.equals("我的工资")) {
						map.put("ItemImage", iconDrawable);
						map.put("ItemText", menu.getName());
						// Badges start at 0; initData2 and getPendingListThread fill them in
						// later.
						map.put("ItemNum", 0);
						map.put("menu", menu);
						lstImageItem.add(map);
					}
				} else {
					map.put("ItemImage", iconDrawable);
					map.put("ItemText", menu.getName());
					map.put("ItemNum", 0);
					map.put("menu", menu);
					lstImageItem.add(map);
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		adapter = new GridAdapter(this, lstImageItem);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new ItemClickListener());
	}

	/**
	 * 判断应用是否安装
	 */
	private boolean flag = true;
	private UserWorkFlowService uService = new UserWorkFlowService(activity);
	private CommonService command = new CommonService(activity);
	private UserInfoService userService = new UserInfoService(activity);

	/**
	 * Starts the launcher activity of the given package: the package must be installed, its
	 * launcher activities are queried and the first match is started. When the package is not
	 * found, flag turns false and the finally block starts a download through DownloadYXT, then
	 * sets flag back for the next call.
	 */
	private void openApp(String packageName) {
		try {
			PackageManager pm = this.getPackageManager();
			PackageInfo mPackageInfo = this.getPackageManager().getPackageInfo(
					packageName, 0);
			Intent mIntent = new Intent(Intent.ACTION_MAIN, null);
			mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			mIntent.setPackage(mPackageInfo.packageName);
			List<ResolveInfo> mList = pm.queryIntentActivities(mIntent, 0);
			ResolveInfo mInfo = mList.iterator().next();
			if (mInfo != null) {
				String pname = mInfo.activityInfo.packageName;
				String className = mInfo.activityInfo.name;
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				ComponentName cn = new ComponentName(pname, className);
				intent.setComponent(cn);
				startActivity(intent);
			}
		} catch (PackageManager.NameNotFoundException e) {
			flag = false;
			e.printStackTrace();
		} finally {
			if (!flag) {
				DownloadYXT d = new DownloadYXT(this);
				d.downloadFile();
				flag = true;
			}
		}
	}

	/**
	 * Finds the clicked cell's MenuS by grid position in lstImageItem and treats its activity
	 * string as a full class name. Any exception, including a class that cannot be loaded, ends in
	 * openApp with a fixed package name.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			try {
				MenuS menu1 = (MenuS) lstImageItem.get(position)
						.get("menu");

				if (menu1.getActivity() != null
						&& !"".equals(menu1.getActivity())) {
					String className = menu1.getActivity();
					if (menu1.getActivity().endsWith("ImListActivity")) {// 启动即时聊天时暂停timerTask
						ImTimerTask.stopTask();
						// Started for result with code activityNum, so onActivityResult restarts
						// the timer once the IM list returns.
						Utils.startActivityForResult(
								PanelActivity.this,
								Class.forName(className), activityNum);
					} else {
						// Other modules receive the cell's current badge count as the num extra.
						int num = (Integer) lstImageItem.get(position)
								.get("ItemNum");
						Intent intent = new Intent(PanelActivity.this,
								Class.forName(className));
						intent.putExtra("num", num);
						startActivity(intent);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				openApp("com.selritia.jxhd.client.yuanxt.activity");
			}
		}
	}

	/**
	 * Builds the shortcut grid from MenuPservice. Each icon is resolved by reflection on
	 * R.drawable with the menu's icon string as the field name; getInt on a static field ignores
	 * its argument. A menu without such a field throws, is skipped and never reaches shownMenus.
	 */
	@SuppressWarnings("deprecation")
	private void initData3() {
		final GridView gridviews = (GridView) findViewById(R.id.gridview3);
		MenuPservice service = new MenuPservice(this);
		if (menuList1.size() > 0) {
			menuList3 = service.getMenuList();
			ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();// item列表
			List<MenuS> shownMenus = new ArrayList<MenuS>();

			for (int i = 0; i < menuList3.size(); i++) {
				try {
					MenuS menu = menuList3.get(i);
					HashMap<String, Object> map = new HashMap<String, Object>();

					Field field = R.drawable.class.getDeclaredField(menu
							.getIcon());
					map.put("ItemImage", field.getInt(menu.getIcon()));
					lstImageItem.add(map);
					shownMenus.add(menu);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Keep menuList3 aligned with the grid positions.
			menuList3 = shownMenus;
			// Only the ItemImage key is bound, to the R.id.ItemImage view of panel_item3.
			SimpleAdapter saImageItems = new SimpleAdapter(this, lstImageItem,
					R.layout.panel_item3, new String[] { "ItemImage", "" },
					new int[] { R.id.ItemImage });
			gridviews.setAdapter(saImageItems);
		}
		gridviews.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// 定义跳转的Activity类型
					MenuS menu = menuList3.get(position);

					if (menu.getActivity() != null
							&& !"".equals(menu.getActivity())) {
						// Unlike the main grid, a shortcut's activity name is relative and gets
						// the activity package prefixed; quick 2 and fromPanel true are passed to
						// it.
						String className = "com.selritia.oa.client.activity."
								+ menu.getActivity();
						Intent intent = new Intent();
						intent.setClass(PanelActivity.this,
								Class.forName(className));
						intent.putExtra("quick", 2);
						intent.putExtra("fromPanel", true);
						startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * 获取线程
	 * 
	 */
	class UpdateThread extends Thread {
		/**
		 * Looper.prepare gives this worker thread a message queue before the service calls. The
		 * fetched Pending object becomes the shared pending field and is then updated in place
		 * with workflow and IM counts before SUCCESS asks the main thread to redraw badges.
		 */
		public void run() {
			Looper.prepare();
			PendingService pendingService = new PendingService(activity);
			pending = pendingService.getPending();
			getNewWorkFlowNum();
			/**
			 * 三个都要获取数据
			 */
			getUserWorkFlowNum();
			// Runs after getUserWorkFlowNum and writes the same count, so when both return a page
			// this call's value is the one kept.
			getNewUserWorkFlowNum();
			initImData();
			handler.sendEmptyMessage(SUCCESS);
		}
	}

	/**
	 * Runs the logout call off the main thread; the toasts go through warnHandler because they
	 * must be shown on the main thread. Auto-login is switched off before LoginActivity is started
	 * and the panel finishes.
	 */
	public class LogOffThread extends Thread {
		LoginService service = new LoginService(PanelActivity.this);

		@Override
		public void run() {
			// 停掉 心跳服务--测试服务
			ImTimerTask.stopTask();

			if (service.exit()) {
				warnHandler.sendEmptyMessage(0);// 账号已退出！
			} else {
				warnHandler.sendEmptyMessage(1);// 会话状态已丢失！
			}
			Intent intent = new Intent();
			intent.setClass(activity, LoginActivity.class);
			// 设置sharePref-退出时禁用自动登录
			sharePref.edit().putBoolean("cb_isAutoLogin", false)
					.commit();
			startActivity(intent);
			finish();
		}
	}

	/**
	 * 获取工作流程详细信息 （执行数）
	 */
	private void getNewWorkFlowNum() {
		// Only getRecordCount of the returned page is used; its list is ignored. A null page
		// leaves the previous count in pending.
		PageData pageData = workFlowService.getWorkflowPendingList(1, 1, 0);
		if (pageData != null) {
			int num = pageData.getRecordCount();
			pending.setWorkFlowNum(num);
		}
	}

	/**
	 * 获取工作流程详细信息 （执行数）
	 */
	private void getNewUserWorkFlowNum() {
		// Same pattern as getNewWorkFlowNum, but through userWorkFlowService and into the user
		// workflow count.
		PageData pageData = userWorkFlowService.getWorkflowPendingList(1,
				1, 0, 0);
		if (pageData != null) {
			int num = pageData.getRecordCount();
			pending.setUserWorkFlowNum(num);
		}
	}

	/**
	 * 获取工作流程的待办信息数量
	 * 
	 */
	private void getUserWorkFlowNum() {
		// uService is a second UserWorkFlowService, built when the activity is constructed.
		PageData pageData = uService.getWorkflowPendingList(1, 1, 0, 0);
		if (pageData != null) {
			int num = pageData.getRecordCount();
			pending.setUserWorkFlowNum(num);
		}
	}

	/**
	 * 获取新会话消息数
	 */
	private List<Im> unReadLst = null;

	/**
	 * Counts distinct receiver ids among the current user's unread messages, not the messages
	 * themselves: unread rows with receiver ids 3, 3, 7 and 9 give an IM badge of 3. Called from
	 * the IM receiver and from UpdateThread; needs dbctrl from myReceiver. While pending is still
	 * null the count is dropped until the next call.
	 */
	private void initImData() {
		if (unReadLst != null) {
			// clear empties the previous list object before the field is replaced.
			unReadLst.clear();
		}
		unReadLst = dbctrl.getUnRead(UserInfo.userId);
		Log.d("im", "unReadLst:size:" + unReadLst.size());
		Set<Integer> receiverIds = new HashSet<Integer>();
		for (int i = 0; i < unReadLst.size(); i++) {
			receiverIds.add(unReadLst.get(i).getReceiverId());// receiver是集合
		}
		if (pending != null) {
			pending.setImNum(receiverIds.size());
		}

	}

	class LoadDataAsyncTask extends AsyncTask<String, Integer, Integer> {
		private final int RESULT_OK = 10000;

		@Override
		protected void onPostExecute(Integer result) {

		}

		/**
		 * Both threads are only started here; their results come back through handler, not through
		 * onPostExecute.
		 */
		@Override
		protected Integer doInBackground(String... params) {
			new UpdateThread().start();
			new getPendingListThread().start();
			return RESULT_OK;
		}

	}

	/**
	 * 收发文
	 */
	class getPendingListThread extends Thread {
		/**
		 * Fetches the unread report count, pending dispatches and documents at 10 per page, and
		 * the mail list on this worker thread into new PageData objects, then posts one Runnable
		 * that applies them on the main thread.
		 */
		public void run() {
			// 获取我的资料未读工作报告
			if (reportService == null) {
				reportService = new ReportService(activity);
			}
			final int unreadReportNum = reportService.getUnreadNum(
					-1, 1);

			final PageData newPageData = new PageData();
			final PageData newDocPageData = new PageData();
			final PageData newMailPageData = new PageData();
			newPageData.addPageData(service.getPendingList(10, pageNum));
			newDocPageData.addPageData(documentService.getPendingList(10,
					pageNum));
			newMailPageData.addPageData(mailService.getList(Global.pageSize,
					pageNum, 1));
			handler.post(new Runnable() {
				public void run() {
					pageData = newPageData;
					docPageData = newDocPageData;
					mailPageData = newMailPageData;
					toDoList.clear();
					int dispatchNum = pageData.getRecordCount();
					int documentNum = docPageData.getRecordCount();
					// This refresh sets the 收文, 发文 and 工作报告 badges. initData2 sets the others from pending.
					for (int i = 0; i < lstImageItem.size(); i++) {
						String tmp = lstImageItem.get(i).get("ItemText").toString();
						if (tmp.equals("收文")) {
							lstImageItem.get(i).put("ItemNum", dispatchNum);
						}

						else if (tmp.equals("发文")) {
							lstImageItem.get(i).put("ItemNum", documentNum);
						}

						else if (tmp.equals("工作报告")) {
							lstImageItem.get(i).put("ItemNum", unreadReportNum);
						}
					}
					dealWithToDoList();
					// FAIL here means the to-do data is ready: UpdateHandler redraws the list and
					// the grid badges.
					handler.sendEmptyMessage(FAIL);
				}
			});
		}

		private void dealWithToDoList() {
			int i = 0;
			Dispatch dispatch;
			Document document;
			int docSize = docPageData.getList().size();
			int dispatchNum;
			Map<String, Object> toDoListMap;
			for (i = 0; i < pageData.getList().size(); i++) {
				dispatch = (Dispatch) pageData.getList().get(i);
				dispatchNum = dispatch.getPriority();
				if (dispatchNum != 0) {
					toDoListMap = new HashMap<String, Object>();
					String priority;
					// Priority 1 shows as 【紧急】; any other non-zero value, such as 2, shows as
					// 【特急】.
					if (dispatchNum == 1) {
						priority = "【紧急】";
					} else {
						priority = "【特急】";
					}
					toDoListMap.put("title", dispatch.getDispatchName());
					toDoListMap.put("priority", priority);
					toDoListMap.put("object", dispatch);
					toDoListMap.put("sign", "dis");
					toDoListMap.put("type", "【收文】");
					toDoList.add(toDoListMap);
				}
			}
			for (i = 0; i < docSize; i++) {
				document = (Document) docPageData.getList().get(i);
				String priority = document.getPriorityStr();
				if (!priority.equals("一般")) {
					toDoListMap = new HashMap<String, Object>();
					// The document's own priority text is shown in brackets, e.g. 紧急 becomes 【紧急】.
					priority = "【" + priority + "】";
					toDoListMap.put("title", document.getDocumentName());
					toDoListMap.put("priority", priority);
					toDoListMap.put("object", document);
					toDoListMap.put("sign", "doc");
					toDoListMap.put("type", "【发文】");
					toDoList.add(toDoListMap);
				}
			}
			for (i = 0; i < pageData.getList().size(); i++) {
				dispatch = (Dispatch) pageData.getList().get(i);
				dispatchNum = dispatch.getPriority();
				if (dispatchNum == 0) {
					toDoListMap = new HashMap<String, Object>();
					String priority = "";
					toDoListMap.put("title", dispatch.getDispatchName());
					toDoListMap.put("priority", priority);
					toDoListMap.put("object", dispatch);
					toDoListMap.put("sign", "dis");
					toDoListMap.put("type", "【收文】");
					toDoList.add(toDoListMap);
				}
			}
			for (i = 0; i < docSize; i++) {
				document = (Document) docPageData.getList().get(i);
				if (document.getPriorityStr().equals("一般")) {
					toDoListMap = new HashMap<String, Object>();
					toDoListMap.put("title", document.getDocumentName());
					toDoListMap.put("priority", "");
					toDoListMap.put("object", document);
					toDoListMap.put("sign", "doc");
					toDoListMap.put("type", "【发文】");
					toDoList.add(toDoListMap);
				}
			}
			int mailSize = mailPageData.getList().size();
			for (i = 0; i < mailSize; i++) {
				Mail mail = (Mail) mailPageData.getList().get(i);
				// Only unread mails join the to-do list; read mails in the fetched page are
				// ignored.
				if (mail.getState().equals("未阅读")) {
					toDoListMap = new HashMap<String, Object>();
					toDoListMap.put("title", mail.getTitle());
					toDoListMap.put("priority", "");
					toDoListMap.put("object", mail);
					toDoListMap.put("sign", "mail");
					toDoListMap.put("type", "【邮件】");
					toDoList.add(toDoListMap);
				}
			}

		}

	}

	/**
	 * 处理UI线程
	 * 
	 */
	class UpdateHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// SUCCESS comes from UpdateThread and the IM receiver, FAIL from getPendingListThread;
			// both run here on the main thread.
			switch (msg.what) {
			case SUCCESS:
				initData2();
				break;
			case FAIL:
				initData4();
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}

	// 根据pending数据源更新页面数量
	private void initData2() {
		// Copies counts from pending into each cell whose name matches; cells for 收文, 发文 and 工作报告
		// keep what getPendingListThread set. Does nothing until UpdateThread has fetched pending.
		if (pending != null) {
			try {
				for (int i = 0; i < lstImageItem.size(); i++) {
					String tmp = lstImageItem.get(i).get("ItemText")
							.toString();
					if (tmp.equals("公告")) {
						lstImageItem.get(i).put("ItemNum",
								pending.getNoticeNum());
					}

					else if (tmp.equals("邮件")) {
						lstImageItem.get(i).put("ItemNum",
								pending.getMailNum());
					}

					else if (tmp.equals("短信")) {
						lstImageItem.get(i).put("ItemNum",
								pending.getMessageNum());
					}

					else if (tmp.equals("留言箱")) {
						lstImageItem.get(i).put("ItemNum",
								pending.getInfoBackNum());
					}

					else if (tmp.equals("办公流程")) {
						lstImageItem.get(i).put("ItemNum",
								pending.getWorkFlowNum());
					}

					else if (tmp.equals("工作流程")) {
						lstImageItem.get(i).put("ItemNum",
								pending.getUserWorkFlowNum());
					}

					else if (tmp.equals("即时聊天")) {
						lstImageItem.get(i).put("ItemNum",
								pending.getImNum());
					}

					else if (tmp.equals("工作流程")) {
						lstImageItem.get(i).put("ItemNum",
								pending.getUserWorkFlowNum());
					}
				} 
				// One notify after all badges are set redraws the grid once.
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same logout sequence as LogOffThread, but ends the whole process with System.exit(0) instead
	 * of opening the login screen.
	 */
	public class ExitThread extends Thread {
		LoginService service = new LoginService(PanelActivity.this);

		@Override
		public void run() {
			// 停掉 心跳服务--测试服务
			ImTimerTask.stopTask();

			if (service.exit()) {
				warnHandler.sendEmptyMessage(0);// 账号已退出！
			} else {
				warnHandler.sendEmptyMessage(1);// 会话状态已丢失！
			}
			System.exit(0);
		}
	}

	/**
	 * Created on the main thread; what 0 means the logout call succeeded, 1 that it did not.
	 */
	Handler warnHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(activity, "帐号已退出！", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(activity, "会话状态已丢失！", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	// 以下为即时聊天所需
	ImDbControler dbctrl = null;
	/**
	 * The timer task wraps imTimer from construction on; myReceiver and onActivityResult start it,
	 * and the stop paths call the static ImTimerTask.stopTask.
	 */
	ImTimerService imTimer = new ImTimerService();
	ImTimerTask timerTask = new ImTimerTask(imTimer);
	ArrayList<String> imList = null;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back never closes the panel directly: it shows a confirmation and consumes the key.
		case KeyEvent.KEYCODE_BACK:
			exitAlertDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void exitAlertDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage("确认退出吗？");
		builder.setTitle("提示");
		// Logout runs in ExitThread while the user is sent to the home screen; the activity
		// finishes without waiting for the thread.
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ExitThread exitThread = new ExitThread();
				exitThread.start();

				Intent startMain = new Intent(Intent.ACTION_MAIN);
				startMain.addCategory(Intent.CATEGORY_HOME);
				startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(startMain);
				finish();
			}
		});
		// Cancel only closes the dialog.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.create().show();
	}

	/*----------------------------menu------------------------------------*/

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The ids are Menu.FIRST + 9 and Menu.FIRST + 19; order values 10 and 20 put 检查版本 before
		// 注销.
		menu.add(0, MENU_UPDATEVERSION, 10, "检查版本");
		menu.add(0, MENU_LOG_OFF, 20, "注销");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case MENU_UPDATEVERSION:
			// Passes true where onCreate passes false for the same check.
			CheckUpdate.getInstance().setParameters(activity, null, true)
					.action();
			break;
		case MENU_LOG_OFF:
			// Log-off runs on its own thread so the logout call stays off the main thread.
			LogOffThread logOffThread = new LogOffThread();
			logOffThread.start();

			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * 返回来之后重新启动timerTask
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the IM list's request code restarts the timer, here with a 20 second interval
		// against 30 seconds in myReceiver, since opening that list stopped it.
		if (requestCode == activityNum) {
			timerTask.startTask(activity, 20 * 1000L, dbctrl);
		}
	}

	/*----------------------------------------------------------------------------------*/
	/** 作废重新登录标签 **/
	private final String ACTION_STOP_TIMER = "action_stop_timer";

	/**
	 * Registers mBroadcastReceiver for one action; onCreate passes ACTION_STOP_TIMER and onDestroy
	 * unregisters it.
	 */
	public void registerBoradcastReceiver(String action) {
		Log.d("relogin", "注册了广播接收");
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(action);
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any such broadcast stops the IM timer; nothing in this receiver starts it again.
			if (intent.getAction().equals(ACTION_STOP_TIMER)) {
				ImTimerTask.stopTask();
			}
		}
	};

}
