/*
 * Shared setup for the dispatch and document tests. start boots the stub server, reinitialises the
 * file-scan and user-select screens, and then logs in. as logs in under another account on the
 * same server and fails the test unless the login state is set.
 */
package com.selritia.oa.client.activity.dispatch;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.selritia.oa.client.OaTestSupport;
import com.selritia.oa.client.activity.common.FileScanActivity;
import com.selritia.oa.client.activity.common.FileScanActivity2;
import com.selritia.oa.client.activity.user.UserSelectActivity;
import com.selritia.oa.client.config.Global;

import oastub.OaServer;

/**
 * 收文、发文测试公用: 启动替身并登录, 取界面上的文字.
 */
public class Flow {

	public static OaServer start(String account) throws Exception {
		OaServer server = OaTestSupport.start();
		FileScanActivity.initFileScan();
		FileScanActivity2.initFileScan();
		UserSelectActivity.initUser();
		as(account);
		return server;
	}

	/** 换用户登录(同一连接上新的会话) */
	public static void as(String account) throws Exception {
		assertTrue(OaTestSupport.login(account, OaTestSupport.PASSWORD).isLoginState());
	}

}
