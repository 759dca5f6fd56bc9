package com.selritia.oa.client;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.selritia.oa.client.config.Global;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import oastub.OaServer;

/**
 * 通讯录与选择界面测试共用: 登录, 等待后台线程的结果, 读列表行
 */
public class PeopleSupport {

	/** 起替身并像程序那样登录; 包名同 LoginActivity 记入 Global */
	public static OaServer login() throws Exception {
		OaServer server = OaTestSupport.startAndLogin();
		Global.pkgName = RuntimeEnvironment.getApplication().getPackageName();
		return server;
	}

	/** 处理主线程消息, 直到条件成立(至多 10 秒) */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(10);
		}
	}

	/** 第 position 行中 id 文本 */
	public static String text(ListView list, int position, int id) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** 滚动停在最后一行 */
	public static void scrollToEnd(ListView list) {
		list.layout(0, 0, 480, 4000);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}
}
