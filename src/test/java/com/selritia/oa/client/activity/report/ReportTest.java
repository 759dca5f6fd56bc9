/*
 * Drives the report screens against a stub OA server that setUp starts and tearDown stops for each
 * test. A test fills ReportWriteActivity through write, clicks confirm, and then checks the
 * outcome. sendListReceiveAndRead checks the sender's list, then logs in again and checks the
 * receiver's unread count, default tab, list and detail dialog. receiverChecks and
 * noAuthorityHidesSend check the toasts for a missing or self receiver and the hidden send button.
 * Variable.userList and the current login are shared static state, so write clears the user
 * selection before each screen, and the unread counts depend on which user last logged in.
 */
package com.selritia.oa.client.activity.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.selritia.oa.client.OaTestSupport;
import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.common.Variable;
import com.selritia.oa.client.activity.user.UserSelectActivity;
import com.selritia.oa.client.datamodel.user.User;
import com.selritia.oa.client.service.report.ReportService;

import oastub.OaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {

	private OaServer server;

	@Before
	public void setUp() throws Exception {
		server = OaTestSupport.startAndLogin();
	}

	@After
	public void tearDown() throws Exception {
		OaTestSupport.stop(server);
	}

	/**
	 * Builds a write screen after clearing the selected users. A receiverId of 0 leaves
	 * Variable.userList empty, which gives the no-receiver path. Any other id adds one User with
	 * that id, e.g. 2 in sendListReceiveAndRead and 1 in receiverChecks.
	 */
	private ReportWriteActivity write(int receiverId) {
		// 如同上一个写报告界面关闭时
		UserSelectActivity.initUser();
		ReportWriteActivity write = Robolectric.setupActivity(ReportWriteActivity.class);
		if (receiverId != 0) {
			User user = new User();
			user.setUserId(receiverId);
			user.setUserName("receiver");
			Variable.userList.add(user);
		}
		((EditText) write.findViewById(R.id.report_content_edit)).setText("本日完成了年终材料");
		return write;
	}

	/** 写日报发给李娜; 已发送列表有它; 李娜的未读数、已接收列表, 打开后为已读 */
	@Test
	public void sendListReceiveAndRead() throws Exception {
		ReportWriteActivity write = write(2);
		write.findViewById(R.id.bt_confirm).performClick();
		// Sending runs asynchronously; waiting until the screen is finishing ensures the report
		// exists before the sent list is loaded.
		OaTestSupport.waitFor(write::isFinishing);

		ReportSendListActivity sent = Robolectric.setupActivity(ReportSendListActivity.class);
		OaTestSupport.waitFor(() -> sent.getListAdapter().getCount() == 1);

		// Switches the session to the receiver, so the following ReportService calls and screens
		// show the receiving side; the unread count is 1 here and must drop to 0 once the item is
		// opened below.
		OaTestSupport.login("lina", OaTestSupport.PASSWORD);
		assertEquals(1, new ReportService(sent).getUnreadNum(-1, 1));
		Intent in = new Intent(RuntimeEnvironment.getApplication(), WorkReportActivity.class);
		in.putExtra("num", 1);
		// The "num" extra of 1 is set before setup, and the assertion below expects the screen to
		// open on the received tab.
		WorkReportActivity home = Robolectric.buildActivity(WorkReportActivity.class, in).setup().get();
		assertEquals("msg_recv", ((android.widget.TabHost) home.findViewById(android.R.id.tabhost)).getCurrentTabTag());

		ReportReceiveListActivity recv = Robolectric.setupActivity(ReportReceiveListActivity.class);
		OaTestSupport.waitFor(() -> recv.getListAdapter().getCount() == 1);
		assertTrue(((Map<?, ?>) recv.getListAdapter().getItem(0)).get("title").toString().startsWith("[未读]"));
		shadowOf(recv.getListView()).performItemClick(0);
		OaTestSupport.waitFor(() -> OaTestSupport.dialog() != null);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("本日完成了年终材料"));
		assertEquals(0, new ReportService(recv).getUnreadNum(-1, 1));
	}

	/** 没有接收人时不发; 接收人是自己时服务器拒绝 */
	@Test
	public void receiverChecks() {
		ReportWriteActivity none = write(0);
		none.getSharedPreferences("UserInfo", 0).edit().clear().commit();
		none.findViewById(R.id.bt_confirm).performClick();
		OaTestSupport.waitFor(() -> "没有收件人或内容，请从新填写".equals(ShadowToast.getTextOfLatestToast()));

		ReportWriteActivity self = write(1);
		self.findViewById(R.id.bt_confirm).performClick();
		OaTestSupport.waitFor(() -> "接收者不能是自己".equals(ShadowToast.getTextOfLatestToast()));
		// Neither rejected attempt may leave a report in the list fetched from the server.
		assertTrue(new ReportService(self).getReportList(10, 1, 0).getList().isEmpty());
	}

	/** 没有 218001 权限时不能发送 */
	@Test
	public void noAuthorityHidesSend() throws Exception {
		OaTestSupport.login("wangfang", OaTestSupport.PASSWORD);
		ReportWriteActivity write = Robolectric.setupActivity(ReportWriteActivity.class);
		// Polls rather than asserting once, since the button's visibility is only expected to
		// change after setup.
		OaTestSupport.waitFor(() -> write.findViewById(R.id.bt_confirm).getVisibility() == View.GONE);
	}
}
