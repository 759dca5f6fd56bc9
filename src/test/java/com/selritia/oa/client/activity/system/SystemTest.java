/*
 * Covers start-up, login, adding and switching systems, the main panel, logoff, version checks and
 * session loss against a stub server that setUp starts without logging in. Saved systems live in
 * the "UserInfo" preferences under keys with a slot suffix, and saveSystem writes them directly.
 * Screens are chained by reading each activity's started intent through next and building the
 * following activity from it. Global holds the current port and retry counter, and CheckUpdate is
 * a singleton, so tests poll or reset them. tearDown stops ImTimerTask before stopping the server.
 */
package com.selritia.oa.client.activity.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selritia.oa.client.OaTestSupport;
import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.config.Global;
import com.selritia.oa.client.service.system.StateService;
import com.selritia.oa.client.util.CheckUpdate;

import oastub.MailHandlers;
import oastub.OaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SystemTest {

	private OaServer server;
	/**
	 * The same preferences file the login and settings screens read, so what is put here decides
	 * what those screens show.
	 */
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		server = OaTestSupport.start();
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
	}

	@After
	public void tearDown() throws Exception {
		ImTimerTask.stopTask();
		OaTestSupport.stop(server);
	}

	/** 如系统设置界面那样保存一个系统(槽位 slot) */
	private void saveSystem(int slot, String name, String user, String password) {
		prefs.edit().putString("system_" + slot, name).putString("systemName_" + slot, name)
				.putLong("systemId_" + slot, OaTestSupport.SYSTEM_ID).putString("systemAddress_" + slot, "127.0.0.1")
				.putInt("systemPort_" + slot, server.getPort()).putInt("lastLoginSystem_", slot)
				.putString("userName_" + slot, user).putString("password_" + slot, password)
				.putBoolean("cb_isRemberPwd", true).commit();
	}

	private LoginActivity login() {
		return Robolectric.setupActivity(LoginActivity.class);
	}

	/**
	 * Pops the next started intent, so two calls in a row return different intents, or null when
	 * none are left.
	 */
	private Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** 启动: MainActivity 转到登录界面, 下拉框列出保存的系统 */
	@Test
	public void startShowsTheSavedSystems() {
		saveSystem(1, "示范教育局协同办公平台", "zhangwei", "123456");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		Intent in = next(main);
		assertEquals(LoginActivity.class.getName(), in.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, in).setup().get();
		Spinner systems = login.findViewById(R.id.system_select);
		// One saved system gives a count of 2, with the saved name at position 1, so position 0
		// holds an entry that is not a saved system.
		assertEquals(2, systems.getCount());
		assertEquals("示范教育局协同办公平台", systems.getItemAtPosition(1));
		assertEquals("zhangwei", ((EditText) login.findViewById(R.id.login_username)).getText().toString());
	}

	/** 添加系统: 地址列表取地区, 选地区存地址端口, 按名搜索(204), 保存后回到登录界面选中它 */
	@Test
	public void addASystem() {
		// With no saved system yet, the login screen is expected to hand the settings screen slot
		// number 1.
		SysSetActivityNew2 set = addSystem(1);
		assertEquals("127.0.0.1", prefs.getString("systemAddress_1", ""));
		assertEquals("示范教育局协同办公平台", prefs.getString("system_1", ""));
		// 有搜索结果时再选地区: 结果清空, 列表随之更新
		ListView districts = set.findViewById(R.id.dispatch_pop_win_list);
		districts.getAdapter().getView(0, null, districts).findViewById(R.id.dispatch_pop_win_list_item_lay).performClick();
		assertEquals(0, ((ListView) set.findViewById(android.R.id.list)).getCount());
		// 先前选中的系统随结果一起清掉: 不选就提交要求选择
		set.findViewById(R.id.system_set_summit).performClick();
		assertEquals("请选择系统", ShadowToast.getTextOfLatestToast());

		LoginActivity back = login();
		assertEquals(1, ((Spinner) back.findViewById(R.id.system_select)).getSelectedItemPosition());
		// 存的端口已失效时再加同一系统: 新选的地址端口存到它原来的编号
		prefs.edit().putInt("systemPort_1", 1).commit();
		addSystem(2);
		// Slot 1's port is back to the stub server's port instead of the 1 written above, and no
		// new slot takes the repeated system.
		assertEquals(server.getPort(), prefs.getInt("systemPort_1", 0));
	}

	/** 从登录界面进设置(新编号 num), 选地区, 搜"示范"并选中后提交 */
	private SysSetActivityNew2 addSystem(int num) {
		LoginActivity login = login();
		login.findViewById(R.id.system_sp_f_img).performClick();
		Intent in = next(login);
		assertEquals(num, in.getIntExtra("num", 0));
		SysSetActivityNew2 set = Robolectric.buildActivity(SysSetActivityNew2.class, in).setup().get();
		// The district list fills asynchronously, so the wait checks both that the view exists and
		// that it holds exactly one row.
		OaTestSupport.waitFor(() -> set.findViewById(R.id.dispatch_pop_win_list) != null
				&& ((ListView) set.findViewById(R.id.dispatch_pop_win_list)).getCount() == 1);
		ListView districts = set.findViewById(R.id.dispatch_pop_win_list);
		districts.getAdapter().getView(0, null, districts).findViewById(R.id.dispatch_pop_win_list_item_lay).performClick();
		// Choosing the district must set Global.port to the stub server's port before the search
		// below can reach it.
		OaTestSupport.waitFor(() -> server.getPort() == Global.port);

		((EditText) set.findViewById(R.id.sysset_system_name_edit)).setText("示范");
		set.findViewById(R.id.system_set_search).performClick();
		ListView found = set.findViewById(android.R.id.list);
		OaTestSupport.waitFor(() -> found.getCount() == 1);
		shadowOf(found).performItemClick(0);
		set.findViewById(R.id.system_set_summit).performClick();
		// Asserted right after the click, without a wait, so submitting a chosen system finishes
		// the screen synchronously.
		assertTrue(set.isFinishing());
		return set;
	}

	/** 切换系统: 填入该系统保存的账号, 指向它的地址 */
	@Test
	public void switchBetweenSavedSystems() {
		saveSystem(1, "示范教育局协同办公平台", "zhangwei", "123456");
		saveSystem(2, "示范教育局协同办公平台", "lina", "123456");
		// Slot 1 gets the unusable port 1 and is made the last login, so the login screen starts
		// with Global.port at 1; choosing the spinner's position 2 must then move Global.port to
		// the live server.
		prefs.edit().putInt("systemPort_1", 1).putInt("lastLoginSystem_", 1).commit();
		LoginActivity login = login();
		assertEquals(1, Global.port);
		OaTestSupport.choose(login.findViewById(R.id.system_select), 2);
		OaTestSupport.waitFor(() -> Global.port == server.getPort());
		assertEquals("lina", ((EditText) login.findViewById(R.id.login_username)).getText().toString());
	}

	/** 登录: 空账号、错误口令显示服务器的消息, 正确后进入主面板, 菜单取自 205 */
	@Test
	public void logIn() {
		saveSystem(1, "示范教育局协同办公平台", "", "");
		LoginActivity login = login();
		EditText user = login.findViewById(R.id.login_username);
		EditText password = login.findViewById(R.id.login_password);
		login.findViewById(R.id.login_btn0).performClick();
		// The empty account shows up as a field error straight after the click, with no wait,
		// while the wrong password below is answered by the server in a dialog.
		assertEquals("请输入账号", user.getError().toString());
		user.setText("zhangwei");
		password.setText("654321");
		login.findViewById(R.id.login_btn0).performClick();
		OaTestSupport.waitFor(() -> OaTestSupport.dialog() != null);
		assertEquals("用户名或密码错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		password.setText("123456");
		login.findViewById(R.id.login_btn0).performClick();
		OaTestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(PanelActivity.class.getName(), next(login).getComponent().getClassName());
		assertEquals(1, Global.isSchoolSystem);
	}

	/** 自动登录: 勾选自动登录登录一次, 再打开登录界面即登录, 只登录一次, 主面板各模块一格 */
	@Test
	public void autoLogin() {
		saveSystem(1, "示范教育局协同办公平台", "zhangwei", "123456");
		LoginActivity first = login();
		((CheckBox) first.findViewById(R.id.auto_login_checkbox)).setChecked(true);
		panel(first);
		LoginActivity login = login();
		OaTestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		// Once the first started activity appears, the test waits one more second so that any
		// repeated automatic login would have time to start another; next must then give the panel
		// intent and then null.
		long until = System.currentTimeMillis() + 1000;
		OaTestSupport.waitFor(() -> System.currentTimeMillis() > until);
		Intent in = next(login);
		assertEquals(PanelActivity.class.getName(), in.getComponent().getClassName());
		assertEquals(null, next(login));
		// Two sessions: one from the manual login in first, one from the automatic login.
		assertEquals(2, server.sessionCount());
		PanelActivity panel = Robolectric.buildActivity(PanelActivity.class, in).setup().get();
		assertEquals(13, ((GridView) panel.findViewById(R.id.gridview1)).getCount());
	}

	/** SIM 守卫: 所列系统名非电信号码不能登录 */
	@Test
	public void simGuardRefusesItsSystems() {
		// Only the system name differs from the other login tests, so the refusal comes from the
		// name alone, and no activity may be started.
		saveSystem(1, "斗门版", "zhangwei", "123456");
		LoginActivity login = login();
		login.findViewById(R.id.login_btn0).performClick();
		OaTestSupport.waitFor(() -> "非电信号码，不能登录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(login).peekNextStartedActivity());
	}

	/** 像用户那样登录, 返回启动的主面板 */
	private PanelActivity panel() {
		saveSystem(1, "示范教育局协同办公平台", "zhangwei", "123456");
		return panel(login());
	}

	/** 在登录界面点登录, 返回启动的主面板 */
	private PanelActivity panel(LoginActivity login) {
		login.findViewById(R.id.login_btn0).performClick();
		OaTestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		return Robolectric.buildActivity(PanelActivity.class, next(login)).setup().get();
	}

	/** 主面板: 205 的模块(加计划/总结)各打开其界面并带角标数, 快捷方式, 待办中的邮件 */
	@Test
	public void panelOpensEveryModuleWithItsBadge() throws Exception {
		PanelActivity panel = panel();
		GridView grid = panel.findViewById(R.id.gridview1);
		assertEquals(13, grid.getCount());
		// The expected mail badge comes from the stub server's own unread count, so the test does
		// not fix the number.
		int unread = MailHandlers.of(server).unreadMails(1);
		OaTestSupport.waitFor(() -> String.valueOf(unread).equals(badge(grid, "邮件")));
		// Each cell must start an activity in the app's activity package whose class loads; next
		// pops the intent, so each click is checked on its own.
		for (int i = 0; i < grid.getCount(); i++) {
			shadowOf(grid).performItemClick(i);
			Intent in = next(panel);
			assertNotNull(in);
			assertTrue(in.getComponent().getClassName().startsWith("com.selritia.oa.client.activity."));
			// Class.forName throws if the started class name does not resolve, which fails the
			// test.
			Class.forName(in.getComponent().getClassName());
		}
		GridView shortcuts = panel.findViewById(R.id.gridview3);
		assertEquals(3, shortcuts.getCount());
		shadowOf(shortcuts).performItemClick(0);
		// The first shortcut starts its screen with quick set to 2.
		assertEquals(2, next(panel).getIntExtra("quick", 0));

		ListView todo = panel.findViewById(R.id.to_do_list_lv);
		OaTestSupport.waitFor(() -> todo.getAdapter() != null && todo.getCount() > 0);
		// Every to-do row is clicked; rows that open the mail detail are also built, which shows
		// that screen accepts the intent the panel sent.
		for (int i = 0; i < todo.getCount(); i++) {
			shadowOf(todo).performItemClick(i);
			Intent in = next(panel);
			if (in.getComponent().getClassName().endsWith("MailReceiveDetailTab"))
				Robolectric.buildActivity(com.selritia.oa.client.activity.mail.MailReceiveDetailTab.class, in).setup();
		}
	}

	/** 第二个系统: 登录界面换到它, 主面板是它自己的模块与翼校通格子, 点击翼校通打开下载对话框 */
	@Test
	public void secondSystemShowsItsOwnGridAndTheExternalApp() {
		saveSystem(1, "示范教育局协同办公平台", "zhangwei", "123456");
		saveSystem(2, "城区实验学校协同办公平台", "lina", "123456");
		// Slot 2 gets its own system id, 2, and slot 1 is made the last login, so the second
		// system's grid is reached only by switching in the spinner.
		prefs.edit().putLong("systemId_2", 2).putInt("lastLoginSystem_", 1).commit();
		LoginActivity login = login();
		OaTestSupport.choose(login.findViewById(R.id.system_select), 2);
		OaTestSupport.waitFor(() -> "lina".equals(((EditText) login.findViewById(R.id.login_username)).getText().toString()));
		PanelActivity panel = panel(login);
		GridView grid = panel.findViewById(R.id.gridview1);
		assertEquals(6, grid.getCount());
		// Position 5, the last of the six cells, is the external app's cell; clicking it opens a
		// dialog rather than starting an activity.
		View yxt = grid.getAdapter().getView(5, null, grid);
		assertEquals("翼校通", ((TextView) yxt.findViewById(R.id.menu_icon_text)).getText().toString());
		shadowOf(grid).performItemClick(5);
		assertNotNull(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.album_confirm));
	}

	/** 主面板格子上显示的角标数 */
	private String badge(GridView grid, String name) {
		// Renders each cell through the adapter and compares its label; returns the badge text of
		// the first match, or null when no cell carries that label, e.g. before the grid is
		// filled.
		for (int i = 0; i < grid.getCount(); i++) {
			View item = grid.getAdapter().getView(i, null, grid);
			if (name.equals(((TextView) item.findViewById(R.id.menu_icon_text)).getText().toString()))
				return ((TextView) item.findViewById(R.id.unread_num_text)).getText().toString();
		}
		return null;
	}

	/** 主题: 主题文件夹(外部存储下)中的每个文件是一格 */
	@Test
	public void themeGridShowsTheThemeFolder() throws Exception {
		// The folder and an empty png are created before the screen is set up, and the count is
		// asserted without a wait, so the grid is built from the folder's files during setup.
		File dir = new File(android.os.Environment.getExternalStorageDirectory(), "selritia/theme");
		dir.mkdirs();
		new File(dir, "蓝色.png").createNewFile();
		ThemeActivity theme = Robolectric.setupActivity(ThemeActivity.class);
		GridView grid = theme.findViewById(R.id.theme_gv);
		assertEquals(1, grid.getCount());
		assertEquals("蓝色.png", OaTestSupport.text(grid.getAdapter().getView(0, null, grid), R.id.theme_icon_text));
	}

	/** 注销: 结束会话, 回到登录界面, 关闭自动登录 */
	@Test
	public void logOff() {
		PanelActivity panel = panel();
		// 返回键只弹出确认退出的对话框, 不关闭主面板
		panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The up event completes the key press begun by the down event above.
		panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(panel.isFinishing());
		assertEquals("确认退出吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Auto-login is switched on just before logoff, so the assertion below shows that logoff
		// clears it.
		prefs.edit().putBoolean("cb_isAutoLogin", true).commit();
		panel.onOptionsItemSelected(new RoboMenuItem(PanelActivity.MENU_LOG_OFF));
		OaTestSupport.waitFor(panel::isFinishing);
		assertEquals(LoginActivity.class.getName(), next(panel).getComponent().getClassName());
		assertFalse(prefs.getBoolean("cb_isAutoLogin", true));
		// StateService reports false once the session has ended.
		assertFalse(new StateService().state());
	}

	/** 版本: 相同、建议更新、重要更新与强制更新, 下载后交给安装程序 */
	@Test
	public void versionGate() throws Exception {
		// 前面测试的主面板启动时的检查可能还挂在单例上
		java.lang.reflect.Field task = CheckUpdate.class.getDeclaredField("loadDataAsyncTask");
		// The private loadDataAsyncTask field is nulled before each action() call, so each check
		// starts without a task left on the singleton.
		task.setAccessible(true);
		task.set(CheckUpdate.getInstance(), null);
		saveSystem(1, "示范教育局协同办公平台", "zhangwei", "123456");
		LoginActivity login = login();
		// With true and the seeded version unchanged, the check reports through a toast; the later
		// calls pass false and expect dialogs or a download.
		CheckUpdate.getInstance().setParameters(login, null, true).action();
		OaTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("版本信息"));

		// Raising the seeded versionCode to 2, 4 and then 101 selects the three update levels in
		// turn. They are a dialog with the release note, a dialog titled 重要更新, and a download
		// screen started directly.
		server.seed.versionCode = 2;
		task.set(CheckUpdate.getInstance(), null); // 上一次的检查可能刚发出结果、尚未结束
		CheckUpdate.getInstance().setParameters(login, null, false).action();
		OaTestSupport.waitFor(() -> OaTestSupport.dialog() != null);
		assertEquals("新版本: 修正了若干问题\n", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		server.seed.versionCode = 4;
		// Clears the dialog shadow, so the next dialog found comes from this check and not from
		// the previous step.
		ShadowAlertDialog.reset();
		task.set(CheckUpdate.getInstance(), null);
		CheckUpdate.getInstance().setParameters(login, null, false).action();
		OaTestSupport.waitFor(() -> OaTestSupport.dialog() != null);
		assertEquals("重要更新", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		server.seed.versionCode = 101;
		task.set(CheckUpdate.getInstance(), null);
		CheckUpdate.getInstance().setParameters(login, null, false).action();
		OaTestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent download = next(login);
		assertEquals(104, download.getIntExtra("witch", 0));
		DownloadFile file = Robolectric.buildActivity(DownloadFile.class, download).setup().get();
		OaTestSupport.waitFor(() -> shadowOf(file).peekNextStartedActivity() != null);
		// The download screen hands the file on with the APK MIME type, the type the package
		// installer opens.
		assertEquals("application/vnd.android.package-archive", next(file).getType());
	}

	/** 会话丢失(101): 只弹出一次重新登录的对话框 */
	@Test
	public void lostSessionAsksToLogInOnce() throws Exception {
		saveSystem(1, "示范教育局协同办公平台", "zhangwei", "123456");
		LoginActivity login = login();
		OaTestSupport.login(OaTestSupport.USER, OaTestSupport.PASSWORD);
		// Ends the session and zeroes Global.reTry before two pending requests. The counter
		// reaching 1 and then 2 shows that both answers came back, yet only one dialog may have
		// been shown.
		new com.selritia.oa.client.service.system.LoginService(login).exit();
		Global.reTry = 0;
		com.selritia.oa.client.service.system.PendingService pending = new com.selritia.oa.client.service.system.PendingService(login);
		pending.getPending();
		OaTestSupport.waitFor(() -> Global.reTry == 1);
		pending.getPending();
		OaTestSupport.waitFor(() -> Global.reTry == 2);
		assertEquals(1, org.robolectric.shadows.ShadowDialog.getShownDialogs().size());
	}
}
