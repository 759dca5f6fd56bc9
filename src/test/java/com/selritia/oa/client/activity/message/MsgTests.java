package com.selritia.oa.client.activity.message;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.selritia.oa.client.OaTestSupport;
import com.selritia.oa.client.config.Global;

import oastub.OaServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.function.BooleanSupplier;

/** 短信、公告、留言箱测试公用: 等待工作线程, 取文本 */
public class MsgTests {

	/** 启动替身并登录; 同 LoginActivity 设置 Global.pkgName; 有 sdcard */
	public static OaServer start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Global.pkgName = RuntimeEnvironment.getApplication().getPackageName();
		return OaTestSupport.startAndLogin();
	}

	/** 运行主线程消息, 直到条件成立(至多10秒) */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
