package com.selritia.oa.client;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

/**
 * 通讯录与选择界面测试共用: 等待后台线程的结果, 读列表行
 */
public class PeopleSupport {

	/** 临时: 起替身并以张伟登录 */
	public static oastub.OaServer login() throws Exception {
		oastub.OaServer s = new oastub.OaServer();
		s.start(0, 0);
		com.selritia.oa.client.config.Global.address = "127.0.0.1";
		com.selritia.oa.client.config.Global.port = s.getPort();
		com.selritia.oa.client.config.Global.pkgName = "com.selritia.oa.client.activity";
		java.lang.reflect.Field f = com.selritia.oa.client.transport.Connector.class.getDeclaredField("connector");
		f.setAccessible(true);
		f.set(null, null);
		new com.selritia.oa.client.service.system.LoginService().login(1, "zhangwei", com.selritia.oa.client.util.NewMD5.MD5Encode("123456"));
		com.selritia.oa.client.activity.common.UserInfo.companyId = 1;
		com.selritia.oa.client.activity.common.UserInfo.companyName = "示范市教育局";
		return s;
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
