/*
 * Shared test setup that starts the OA stub server, points the client's Global settings at it and
 * logs in the way the app does. It also offers helpers that pump the Robolectric main looper until
 * a condition holds, read text from views, fetch the latest non-progress dialog and fire spinner
 * selections directly. start must run before login or waitFor-based checks, and stop must be
 * called at the end.
 */
package com.selritia.oa.client;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.selritia.oa.client.activity.common.FileScanActivity;
import com.selritia.oa.client.activity.user.UserSelectActivity;
import com.selritia.oa.client.config.Global;
import com.selritia.oa.client.datamodel.system.OnlineInfo;
import com.selritia.oa.client.service.system.LoginService;
import com.selritia.oa.client.service.userinfo.UserInfoService;
import com.selritia.oa.client.transport.Connector;
import com.selritia.oa.client.util.NewMD5;

import oastub.CoreHandlers;
import oastub.OaServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * 测试公用: 在空闲端口上启动 OA 服务器替身, 客户端指向它, 并像程序那样登录.
 */
public class OaTestSupport {

	/** 种子中的系统 */
	public static final long SYSTEM_ID = 1;
	/** 种子中的主测试用户(各模块权限齐全); 种子用户的口令都是 123456 */
	public static final String USER = "zhangwei";
	/**
	 * Stored in plain text here and hashed with NewMD5 in login before it goes to the server.
	 */
	public static final String PASSWORD = "123456";

	/** 启动替身并设置 Global.address/port/systemUrl/baseUrl */
	public static OaServer start() throws Exception {
		// The server is started before the Global fields are set because the port and URLs are
		// read from it.
		OaServer server = new OaServer();
		server.start(0, 0);
		Connector.init();
		Global.address = "127.0.0.1";
		Global.port = server.getPort();
		Global.systemUrl = server.httpBase() + CoreHandlers.ADDRESS_LIST;
		Global.baseUrl = server.httpBase() + "/";
		// 登录界面所设: 按名字找资源的包名; 存储卡已挂载(下载附件用)
		Global.pkgName = RuntimeEnvironment.getApplication().getPackageName();
		// 选人、选文件的结果是静态的, 像新启动的程序那样清空(上一个测试可能留下)
		UserSelectActivity.initUser();
		// Both pickers keep static results, so without this reset one test's selection would leak
		// into the next.
		FileScanActivity.initFileScan();
		// Download code returns -2 when storage is not mounted, so tests that save attachments
		// depend on this.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return server;
	}

	/** 启动替身并以主测试用户登录 */
	public static OaServer startAndLogin() throws Exception {
		OaServer server = start();
		// Fails the test at once if the seed credentials are rejected.
		assertTrue(login(USER, PASSWORD).isLoginState());
		return server;
	}

	/**
	 * 同 LoginActivity.login: 1001, 用户基本信息(填入 UserInfo), 文件根目录, 其它信息, 详细信息
	 */
	public static OnlineInfo login(String account, String password) throws Exception {
		LoginService loginService = new LoginService();
		// The password is hashed before sending, as the login screen does; the system id is the
		// seeded one.
		OnlineInfo info = loginService.login2(SYSTEM_ID, account, NewMD5.MD5Encode(password));
		if (info.isLoginState()) {
			UserInfoService userInfoService = new UserInfoService();
			// Only user info and file root are asserted; the results of the two calls below are
			// not checked.
			assertTrue(userInfoService.getUserInfo());
			assertTrue(loginService.getFileRoot());
			userInfoService.getUserOtherInfo(-1, 63);
			userInfoService.getUserInfoDetail(-1, 419596);
		}
		return info;
	}

	/** 断开客户端连接并停止替身 */
	public static void stop(OaServer server) throws Exception {
		// The client connection is reset before the server stops, so the next test's start
		// reconnects fresh.
		Connector.init();
		server.stop();
	}

	/** 处理主线程消息, 直到条件成立(至多 15 秒); 后台线程的结果经主线程送达 */
	public static void waitFor(BooleanSupplier condition) {
		// The deadline uses wall-clock time, so background threads get up to 15 real seconds.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// 让时钟前进, 延时消息(如下拉框的选中回调)也能送达
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			// The condition is checked only after the looper has run, so results posted from
			// background threads are visible.
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			try {
				// The real sleep lets worker threads make progress between looper passes.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** 界面上 id 所指文字 */
	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	public static String text(Activity activity, int id) {
		// Searches the whole window from the decor view.
		return text(activity.getWindow().getDecorView(), id);
	}

	/** 最近显示的对话框; 是进度框(后台工作尚未完成)时为 null */
	public static AlertDialog dialog() {
		// ProgressDialog extends AlertDialog, so it must be filtered out explicitly.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returning null for a progress dialog lets callers keep waiting inside waitFor until a
		// result dialog appears.
		return dialog instanceof ProgressDialog ? null : dialog;
	}

	/** 用户在下拉框中选第 position 项: 直接交给其监听, 不等布局时才发的选中回调 */
	public static void choose(Spinner spinner, int position) {
		// Passes a null view and uses the position as the id; a spinner without a listener throws
		// NullPointerException.
		spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
	}
}
