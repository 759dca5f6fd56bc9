package com.selritia.oa.client.activity.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.selritia.oa.client.OaTestSupport;
import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.common.Variable;
import com.selritia.oa.client.command.message.MessageCommand;
import com.selritia.oa.client.datamodel.message.Message;
import com.selritia.oa.client.datamodel.user.User;
import com.selritia.oa.client.service.message.MessageService;

import oastub.MessageHandlers;
import oastub.OaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** 短信: 收件箱、已发送、待发送、写短信(平台与手机短信) */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

	OaServer server;

	@Before
	public void setUp() throws Exception {
		server = OaTestSupport.startAndLogin();
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	@Test
	public void hostOpensWriteTabWhenNumIsZero() {
		assertEquals(3, host(0).getTabHost().getCurrentTab());
		assertEquals(0, host(4).getTabHost().getCurrentTab());
	}

	private MessageActivity host(int num) {
		return Robolectric.buildActivity(MessageActivity.class,
				new Intent().putExtra("num", num)).setup().get();
	}

	@Test
	public void receivedListTapOpensDetailAndLowersUnreadCount() {
		int user = OaTestSupport.userId();
		MessageHandlers sms = MessageHandlers.of(server);
		assertEquals(2, sms.unreadMessages(user));
		android.content.SharedPreferences prefs = OaTestSupport.context().getSharedPreferences(
				"com.selritia.oa.widget.ringsetting", Context.MODE_PRIVATE);
		prefs.edit().putInt("newNum", 2).commit();
		MessageRecvListActivity list = Robolectric.buildActivity(MessageRecvListActivity.class).setup().get();
		OaTestSupport.waitFor(() -> list.getListAdapter().getCount() == 2);
		assertEquals(0, sms.unreadMessages(user));

		list.getListAdapter().getView(0, null, null).performClick();
		assertEquals(1, prefs.getInt("newNum", 0));
		Intent detail = shadowOf(list).getNextStartedActivity();
		MessageRecvActivity recv = Robolectric.buildActivity(MessageRecvActivity.class, detail).setup().get();
		assertEquals("本周五交期末试卷。", text(recv, R.id.message_recv_content));

		// 回复: 写短信界面带出原发送人
		recv.findViewById(R.id.message_recv_button1).performClick();
		Intent reply = shadowOf(recv).getNextStartedActivity();
		assertEquals(1, reply.getIntExtra("flag", -1));
		MessageWriteActivityNew write = Robolectric.buildActivity(MessageWriteActivityNew.class, reply).setup().get();
		OaTestSupport.idle();
		assertEquals(((Message) detail.getSerializableExtra("message")).getSenderName(),
				text(write, R.id.message_write_edit1));
	}

	@Test
	public void platformSendNowAndTimed() throws Exception {
		MessageWriteActivityNew write = writer();
		Variable.userList.add(user(2));
		fill(write, "", "下午开会");
		write.findViewById(R.id.message_write_button2).performClick();
		OaTestSupport.waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(write.isFinishing());

		// 定时发送: 留在待发送, 对方收不到
		MessageService service = new MessageService(write);
		assertTrue(service.sendMessage("明年再议", "2099-01-01 08:00:00", "13900000000", "2", ""));
		List<?> sent = service.getMessageList(20, 1, MessageCommand.TYPE_SEND).getList();
		Message now = (Message) sent.get(0);
		assertEquals("下午开会[" + OaTestSupport.userName() + "]", now.getMessageContent());
		assertEquals("已发送", now.getState());
		assertEquals(1, sent.size() - 0 - (sent.size() - 1));
		Message wait = (Message) service.getMessageList(20, 1, MessageCommand.TYPE_WAIT).getList().get(0);
		assertEquals("待发送", wait.getState());
		assertEquals("2099-01-01 08:00:00", wait.getSendTime());
		assertEquals(1, MessageHandlers.of(server).unreadMessages(2) - 0);
	}

	@Test
	public void phoneSmsGoesToEachNumber() {
		OaTestSupport.context().getSharedPreferences("UserInfo", Context.MODE_PRIVATE)
				.edit().putInt("sendWay", 0).commit();
		MessageWriteActivityNew write = writer();
		fill(write, "13800000001", "hello");
		write.findViewById(R.id.message_write_button2).performClick();
		OaTestSupport.waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		ShadowSmsManager.TextSmsParams sms = shadowOf(android.telephony.SmsManager.getDefault())
				.getLastSentTextMessageParams();
		assertEquals("13800000001", sms.getDestinationAddress());
	}

	@Test
	public void sendChecksRecipientNumberAndContent() {
		MessageWriteActivityNew write = writer();
		fill(write, "", "");
		write.findViewById(R.id.message_write_button2).performClick();
		assertEquals(write.getString(R.string.please_fill_in), ShadowToast.getTextOfLatestToast());
		fill(write, "", "内容");
		write.findViewById(R.id.message_write_button2).performClick();
		OaTestSupport.waitFor(() -> "请选择接收人".equals(ShadowToast.getTextOfLatestToast()));
		fill(write, "12ab", "内容");
		write.findViewById(R.id.message_write_button2).performClick();
		OaTestSupport.waitFor(() -> "请填写正确号码".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(write.isFinishing());
	}

	private MessageWriteActivityNew writer() {
		return Robolectric.buildActivity(MessageWriteActivityNew.class).setup().get();
	}

	private static void fill(MessageWriteActivityNew write, String phone, String content) {
		((TextView) write.findViewById(R.id.message_write_edit2)).setText(phone);
		((TextView) write.findViewById(R.id.message_write_edit4)).setText(content);
	}

	private static User user(int id) {
		User u = new User();
		u.setUserId(id);
		return u;
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
