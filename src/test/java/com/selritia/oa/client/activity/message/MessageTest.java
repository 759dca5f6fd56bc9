/*
 * Robolectric tests cover the message screens against a stub server; setUp starts the server, logs
 * in and clears the shared recipient lists. Two shared-preference values steer behaviour. newNum
 * in the ringsetting file is an unread counter that the receive list lowers on a tap, and sendWay
 * in UserInfo set to 0 routes sends through the phone's SmsManager rather than the platform. Each
 * test builds MessageWriteActivityNew through writer, sets the number and content through fill,
 * and clicks button2 to send. It then checks toasts, the service's sent and wait lists, or
 * server-side unread counts. Global.pageSize is lowered by the paging test and restored in
 * tearDown.
 */
package com.selritia.oa.client.activity.message;

import static com.selritia.oa.client.OaTestSupport.text;
import static com.selritia.oa.client.OaTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.selritia.oa.client.OaTestSupport;
import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.common.UserInfo;
import com.selritia.oa.client.activity.common.Variable;
import com.selritia.oa.client.activity.patriarchContact.PatriarchContactActivity;
import com.selritia.oa.client.activity.user.UserSelectActivity;
import com.selritia.oa.client.command.message.MessageCommand;
import com.selritia.oa.client.config.Global;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.datamodel.message.Message;
import com.selritia.oa.client.datamodel.patriarchContact.Patriarch;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 短信: 主界面, 收件箱与详细, 已发送/待发送, 平台发送与手机短信, 发送前的检查 */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

	OaServer server;

	@Before
	public void setUp() throws Exception {
		server = OaTestSupport.startAndLogin();
		// Picks left by an earlier test would otherwise be added to this test's receivers.
		Variable.userList.clear();
		Variable.patriarchList.clear();
	}

	@After
	public void tearDown() throws Exception {
		// The paging test sets pageSize to 1; it is reset to 20 here so that later tests page
		// normally.
		Global.pageSize = 20;
		OaTestSupport.stop(server);
	}

	@Test
	public void hostOpensWriteTabOnlyWhenNumIsZero() {
		// num 0 selects the write tab, and 4 selects the receive tab.
		assertEquals("msg_write", host(0));
		assertEquals("msg_recv", host(4));
	}

	private static String host(int num) {
		MessageActivity host = Robolectric.buildActivity(MessageActivity.class, new Intent().putExtra("num", num)).setup().get();
		return ((TabHost) host.findViewById(android.R.id.tabhost)).getCurrentTabTag();
	}

	@Test
	public void receivedTapOpensDetailAndLowersUnreadCount() throws Exception {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(
				"com.selritia.oa.widget.ringsetting", Context.MODE_PRIVATE);
		// newNum starts at 2, matching the two unread messages the server reports below.
		prefs.edit().putInt("newNum", 2).commit();
		MessageHandlers box = MessageHandlers.of(server);
		assertEquals(2, box.unreadMessages(UserInfo.userId));
		MessageRecvListActivity list = Robolectric.buildActivity(MessageRecvListActivity.class).setup().get();
		waitFor(() -> list.getListAdapter().getCount() == 2);
		// Loading the list marks both messages read on the server (2 to 0), while the local
		// counter drops only when a row is tapped.
		assertEquals(0, box.unreadMessages(UserInfo.userId));

		list.getListAdapter().getView(0, null, list.getListView()).performClick();
		// One tap lowers newNum from 2 to 1.
		assertEquals(1, prefs.getInt("newNum", 0));
		Intent detail = shadowOf(list).getNextStartedActivity();
		MessageRecvActivity recv = Robolectric.buildActivity(MessageRecvActivity.class, detail).setup().get();
		assertEquals("王芳", text(recv, R.id.message_recv_tel));
		assertEquals("本周五交期末试卷。", text(recv, R.id.message_recv_content));

		recv.findViewById(R.id.message_recv_button1).performClick();
		Intent reply = shadowOf(recv).getNextStartedActivity();
		// The reply button starts the writer with flag 1.
		assertEquals(1, reply.getIntExtra("flag", -1));
		MessageWriteActivityNew write = Robolectric.buildActivity(MessageWriteActivityNew.class, reply).setup().get();
		// The number field is filled asynchronously, so the test waits for it before checking the
		// name field.
		waitFor(() -> "13800000003".equals(text(write, R.id.message_write_edit2)));
		assertEquals("王芳", text(write, R.id.message_write_edit1));
	}

	/** 翻页后已点过的行仍为已读, 再点不再减少未读数 */
	@Test
	public void nextPageKeepsATappedRowRead() throws Exception {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(
				"com.selritia.oa.widget.ringsetting", Context.MODE_PRIVATE);
		prefs.edit().putInt("newNum", 2).commit();
		// A page size of 1 means the first load shows one row and a second page is needed for the
		// other.
		Global.pageSize = 1;
		MessageRecvListActivity list = Robolectric.buildActivity(MessageRecvListActivity.class).setup().get();
		ListView lv = list.getListView();
		waitFor(() -> lv.getAdapter().getCount() == 1);
		lv.getAdapter().getView(0, null, lv).performClick();
		// Measure and layout give the ListView a real size, so that the idle scroll event (state
		// 0) below sees the end of the list and loads the next page.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 2000);
		shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, 0);
		waitFor(() -> lv.getAdapter().getCount() == 2);
		// Row 0 is the row tapped earlier; tapping it again leaves newNum at 1, which shows that
		// its read flag survived the page append.
		lv.getAdapter().getView(0, null, lv).performClick();
		assertEquals(1, prefs.getInt("newNum", 0));
	}

	@Test
	public void platformSendArrivesNowOrWaitsForItsTime() throws Exception {
		MessageWriteActivityNew write = writer();
		// 接收人: 选择的用户, 选择的家长, 输入的号码
		write.findViewById(R.id.message_write_edit1).performClick();
		assertEquals(UserSelectActivity.class.getName(), shadowOf(write).getNextStartedActivity().getComponent().getClassName());
		write.findViewById(R.id.message_write_edit_parent).performClick();
		assertEquals(PatriarchContactActivity.class.getName(), shadowOf(write).getNextStartedActivity().getComponent().getClassName());
		// The two picker results go straight into the shared lists: user id 2 and parent id 1001.
		User lina = new User();
		lina.setUserId(2);
		Variable.userList.add(lina);
		Patriarch parent = new Patriarch();
		parent.setId(1001);
		Variable.patriarchList.add(parent);
		fill(write, "13900000009", "下午开会");
		// Receivers are the picked user, the picked parent and the typed number.
		write.findViewById(R.id.message_write_button2).performClick();
		waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(write.isFinishing());

		MessageService service = new MessageService(write);
		// A send time far in the future puts this message in the wait list instead of the sent
		// list.
		assertTrue(service.sendMessage("明年再议", "2099-01-01 08:00:00", "", "2", ""));
		Message sent = first(service.getMessageList(20, 1, MessageCommand.TYPE_SEND));
		// The sent content gains the sender's name in brackets, and the receiver names are listed
		// in order: user, parent, typed number.
		assertEquals("下午开会[张伟]", sent.getMessageContent());
		assertEquals("李娜,孙丽,13900000009", sent.getReceiverName());
		Message wait = first(service.getMessageList(20, 1, MessageCommand.TYPE_WAIT));
		assertEquals("2099-01-01 08:00:00", wait.getSendTime());
		assertEquals("待发送", wait.getState());
		// 李娜只收到立即发送的一条(另有种子中的一条)
		assertEquals(2, MessageHandlers.of(server).unreadMessages(2));
	}

	private static Message first(PageData page) {
		// first requires the page to hold exactly one record before it returns that record.
		assertEquals(1, page.getRecordCount());
		return (Message) page.getList().get(0);
	}

	@Test
	public void phoneSmsGoesToEachNumber() throws Exception {
		// sendWay 0 makes the writer send by phone SMS instead of through the platform.
		RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", Context.MODE_PRIVATE)
				.edit().putInt("sendWay", 0).commit();
		MessageWriteActivityNew write = writer();
		fill(write, "13800000002", "hello");
		write.findViewById(R.id.message_write_button2).performClick();
		waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		// The shadow SmsManager records the last destination, which must be the typed number.
		assertEquals("13800000002", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		// 不经平台: 李娜的收件箱只有种子中的一条
		assertEquals(1, MessageHandlers.of(server).unreadMessages(2));
	}

	@Test
	public void sendChecksContentRecipientAndNumber() throws Exception {
		MessageWriteActivityNew write = writer();
		// A blank number and whitespace-only content fail the content check at once, so this toast
		// is asserted without waiting.
		fill(write, "", " ");
		write.findViewById(R.id.message_write_button2).performClick();
		assertEquals(write.getString(R.string.please_fill_in), ShadowToast.getTextOfLatestToast());
		fill(write, "", "内容");
		write.findViewById(R.id.message_write_button2).performClick();
		waitFor(() -> "请选择接收人".equals(ShadowToast.getTextOfLatestToast()));
		// A number with letters fails the number check once content and recipient are present.
		fill(write, "12ab", "内容");
		write.findViewById(R.id.message_write_button2).performClick();
		waitFor(() -> "请填写正确号码".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(write.isFinishing());
	}

	@Test
	public void sendHiddenWithoutAuthority() throws Exception {
		// This account lacks send authority; the note turning visible signals that the check has
		// finished.
		OaTestSupport.login("wangfang", OaTestSupport.PASSWORD);
		MessageWriteActivityNew write = writer();
		waitFor(() -> write.findViewById(R.id.message_write_text_note).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, write.findViewById(R.id.message_write_button2).getVisibility());
	}

	private static MessageWriteActivityNew writer() {
		return Robolectric.buildActivity(MessageWriteActivityNew.class).setup().get();
	}

	/**
	 * Edit2 holds the phone number and edit4 the content.
	 */
	private static void fill(MessageWriteActivityNew write, String phone, String content) {
		((TextView) write.findViewById(R.id.message_write_edit2)).setText(phone);
		((TextView) write.findViewById(R.id.message_write_edit4)).setText(content);
	}
}
