/*
 * Tests the mail module against the stub server and its seeded mails. Static helpers send mails
 * under other accounts, lay out a list to reach its rows, click a row body to capture the detail
 * intent, and open detail through MailReceiveDetailTab's first tab. MailHandlers exposes per-user
 * unread counts on the server. Global.pageSize is static and some tests lower it, so tearDown
 * restores it. The detail popup is created after a delay, so popup() waits for it.
 */
package com.selritia.oa.client.activity.mail;

import static com.selritia.oa.client.OaTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.selritia.oa.client.OaTestSupport;
import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.common.FileScanActivity;
import com.selritia.oa.client.activity.common.Variable;
import com.selritia.oa.client.config.Global;
import com.selritia.oa.client.datamodel.mail.Mail;
import com.selritia.oa.client.service.mail.MailService;

import oastub.MailHandlers;
import oastub.OaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * 邮件: 主界面, 收件箱(分页、已读标记、按标题筛选), 删除, 已发送, 详细(已读、上/下一封), 附件下载, 阅读情况.
 * 种子: 李娜(2)发给张伟(1)、王芳(3)的「周例会安排」带附件 agenda.txt; 张伟发给李娜的 HTML 邮件「请假申请」.
 */
@RunWith(RobolectricTestRunner.class)
public class MailTest {

	OaServer server;
	/**
	 * Gives direct access to the server's per-user mailboxes for unread counts.
	 */
	MailHandlers boxes;

	@Before
	public void setUp() throws Exception {
		server = start();
		boxes = MailHandlers.of(server);
	}

	/** 启动替身并以张伟登录, 清空选人、选文件的结果 */
	static OaServer start() throws Exception {
		OaServer server = OaTestSupport.startAndLogin();
		// Clears the static user picks, file scan and path count so one test's selections do not
		// reach the next.
		Variable.userList.clear();
		FileScanActivity.initFileScan();
		Variable.pathNum = 0;
		// 同 LoginActivity: 皮肤取本程序资源
		Global.pkgName = RuntimeEnvironment.getApplication().getPackageName();
		Global.themeResources = RuntimeEnvironment.getApplication().getResources();
		return server;
	}

	@After
	public void tearDown() throws Exception {
		// Global.pageSize is static and some tests set it to 2, so it is put back before the next
		// test.
		Global.pageSize = 20;
		OaTestSupport.stop(server);
	}

	/** 以某用户登录后发一封无附件的邮件, 再登录回张伟 */
	static void send(String account, String receiverIds, String... titles) throws Exception {
		// Each title is sent as a separate mail with the same plain body; the send must succeed,
		// and the default user is logged in again afterwards.
		OaTestSupport.login(account, OaTestSupport.PASSWORD);
		for (String title : titles)
			assertTrue(new MailService(null).Send(title, receiverIds, "正文"));
		OaTestSupport.login(OaTestSupport.USER, OaTestSupport.PASSWORD);
	}

	/** Robolectric 的 getTabHost() 另建 TabHost, 故从布局取 */
	static String tab(Activity activity) {
		return ((TabHost) activity.findViewById(android.R.id.tabhost)).getCurrentTabTag();
	}

	/** 列表中第 i 行(先排版) */
	static View row(ListActivity activity, int i) {
		ListView lv = activity.getListView();
		// ListView only creates child views after measure and layout; a fixed 480 by 2000 area is
		// tall enough for the rows these tests index. getChildAt counts visible children, not
		// adapter positions.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 2000);
		return lv.getChildAt(i);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String title(View row) {
		return ((TextView) row.findViewById(R.id.TextView_mail_title)).getText().toString();
	}

	/** 点击某行内容, 返回打开详细的 Intent */
	static Intent open(ListActivity activity, int i) {
		// The click goes to the body view inside the row, which starts the detail.
		// getNextStartedActivity returns that intent and takes it off the queue.
		row(activity, i).findViewById(R.id.mail_item_body).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	static <T extends ListActivity> T list(Class<T> type) throws Exception {
		T list = Robolectric.buildActivity(type).setup().get();
		// Waits only for the first load to produce a row; callers wait for exact counts
		// themselves.
		waitFor(() -> list.getListAdapter().getCount() > 0);
		return list;
	}

	private static void scrollToEnd(ListActivity activity) {
		// Lays out the list first, so the scroll listener sees real child rows.
		row(activity, 0);
		// State 0 is AbsListView's idle state; reporting idle while the last row shows is what
		// makes the list try to load the next page.
		shadowOf(activity.getListView()).getOnScrollListener().onScrollStateChanged(activity.getListView(), 0);
	}

	@Test
	public void hostOpensWriteTabOnlyWhenNumIsZero() {
		// Only num 0 opens the write tab; other values, such as 2, open the inbox tab.
		assertEquals("msg_write", tab(Robolectric.buildActivity(MailActivity.class, new Intent().putExtra("num", 0)).setup().get()));
		assertEquals("msg_recv", tab(Robolectric.buildActivity(MailActivity.class, new Intent().putExtra("num", 2)).setup().get()));
	}

	@Test
	public void inboxPagesToTheRecordCountMarksUnreadAndFiltersByTitle() throws Exception {
		// Three more mails join the seeded one, so the inbox holds four and the newest, "a-3",
		// sorts first.
		send("lina", "1", "a-1", "b-2", "a-3");
		SharedPreferences ring = RuntimeEnvironment.getApplication().getSharedPreferences(
				"com.selritia.oa.widget.ringsetting", Context.MODE_PRIVATE);
		// The new-mail counter in this preferences file starts at 4; opening an unread row lowers
		// it by one to 3.
		ring.edit().putInt("newNum", 4).commit();
		// With two rows per page the first load shows two of the four mails.
		Global.pageSize = 2;
		MailReceiveListActivity inbox = list(MailReceiveListActivity.class);
		waitFor(() -> inbox.getListAdapter().getCount() == 2);
		assertEquals("a-3", title(row(inbox, 0)));
		open(inbox, 1);
		assertEquals(3, ring.getInt("newNum", 0));
		// 停在最后一行时加载下一页; 已到总数 4 则不再加载(不再弹出加载框)
		scrollToEnd(inbox);
		waitFor(() -> inbox.getListAdapter().getCount() == 4);
		// Each page load shows a dialog, so an unchanged dialog count after the second scroll
		// proves no load started once all four were listed.
		int loads = ShadowDialog.getShownDialogs().size();
		scrollToEnd(inbox);
		assertEquals(loads, ShadowDialog.getShownDialogs().size());
		assertEquals("周例会安排", title(row(inbox, 3)));
		// 点过的邮件翻页后仍为已读, 再点不再减少新邮件数
		open(inbox, 1);
		assertEquals(3, ring.getInt("newNum", 0));
		assertEquals(0xFF0066FF, ((TextView) row(inbox, 0).findViewById(R.id.TextView_mail_title)).getCurrentTextColor());

		((TextView) inbox.findViewById(R.id.contact_search_edit)).setText("a-");
		inbox.findViewById(R.id.contact_search_bt).performClick();
		assertEquals(2, inbox.getListAdapter().getCount());
		Intent intent = open(inbox, 1);
		Mail mail = (Mail) intent.getSerializableExtra("mail");
		assertEquals("a-1", mail.getTitle());
		assertEquals(String.valueOf(mail.getId()), intent.getStringExtra("id4receiveDetailId"));
	}

	@Test
	public void deletingCheckedMailLeavesTheOthersOpenable() throws Exception {
		// The receiver ids are comma-separated, so this mail goes to users 1 and 3.
		send("lina", "1,3", "later");
		MailReceiveListActivity inbox = list(MailReceiveListActivity.class);
		waitFor(() -> inbox.getListAdapter().getCount() == 2);
		// The choose-more area ticks a row, and the count label shows how many rows are ticked.
		row(inbox, 0).findViewById(R.id.mail_list_choose_more).performClick();
		assertEquals("1", text(inbox, R.id.id_count));
		inbox.findViewById(R.id.bt_mail_delete).performClick();
		assertEquals(1, inbox.getListAdapter().getCount());
		assertEquals("周例会安排", ((Mail) open(inbox, 0).getSerializableExtra("mail")).getTitle());
		// 只从张伟的信箱删除, 王芳的还在
		assertEquals(1, boxes.unreadMails(1));
		assertEquals(2, boxes.unreadMails(3));

		MailSendListActivity sent = list(MailSendListActivity.class);
		// In the sent list a plain item click ticks the row, and the delete then leaves the sent
		// box empty on the server too.
		sent.getListView().performItemClick(row(sent, 0), 0, 0);
		sent.findViewById(R.id.bt_mail_delete).performClick();
		assertEquals(0, sent.getListAdapter().getCount());
		assertEquals(0, new MailService(null).getList(20, 1, MailSendListActivity.TYPE_SEND).getRecordCount());
	}

	/** 翻页后先前选中的邮件仍选中, 与新选的一起删除 */
	@Test
	public void checkedRowStaysCheckedAcrossAPageLoad() throws Exception {
		send("lina", "1", "x", "y", "z");
		Global.pageSize = 2;
		MailReceiveListActivity inbox = list(MailReceiveListActivity.class);
		waitFor(() -> inbox.getListAdapter().getCount() == 2);
		// Ticks the first row, then loads the second page; the tick must survive the adapter
		// growing to four.
		row(inbox, 0).findViewById(R.id.mail_list_choose_more).performClick();
		scrollToEnd(inbox);
		waitFor(() -> inbox.getListAdapter().getCount() == 4);
		row(inbox, 1).findViewById(R.id.mail_list_choose_more).performClick();
		assertEquals("2", text(inbox, R.id.id_count));
		inbox.findViewById(R.id.bt_mail_delete).performClick();
		assertEquals(2, inbox.getListAdapter().getCount());
		// Both ticked mails were deleted on the server, leaving two of the four.
		assertEquals(2, new MailService(null).getList(20, 1, MailReceiveListActivity.TYPE_REV).getRecordCount());
	}

	/** 服务器没删掉的邮件留在列表里, 仍为选中 */
	@Test
	public void failedDeleteKeepsTheCheckedRow() throws Exception {
		send("lina", "1", "x", "y");
		MailReceiveListActivity inbox = list(MailReceiveListActivity.class);
		waitFor(() -> inbox.getListAdapter().getCount() == 3);
		row(inbox, 0).findViewById(R.id.mail_list_choose_more).performClick();
		row(inbox, 1).findViewById(R.id.mail_list_choose_more).performClick();
		MailService service = new MailService(null);
		// 「y」已在别处删除, 服务器对它答删除失败
		assertEquals(0, service.delete(((Mail) service.getList(20, 1, MailReceiveListActivity.TYPE_REV).getList().get(0)).getMailId()));
		inbox.findViewById(R.id.bt_mail_delete).performClick();
		assertEquals(2, inbox.getListAdapter().getCount());
		// The row the server did not delete stays first, still ticked, and the count drops to 1.
		assertEquals("y", title(row(inbox, 0)));
		assertEquals("1", text(inbox, R.id.id_count));
		assertTrue(((android.widget.CheckBox) row(inbox, 0).findViewById(R.id.mail_checkbox)).isChecked());
	}

	@Test
	public void sentListShowsReceivers() throws Exception {
		MailSendListActivity sent = list(MailSendListActivity.class);
		View first = row(sent, 0);
		assertEquals("请假申请", title(first));
		assertEquals("李娜", ((TextView) first.findViewById(R.id.TextView_mail_username)).getText().toString());
	}

	/**
	 * Kept so a test can drive the detail screen's lifecycle after detail() returns.
	 */
	ActivityController<MailDetailActivity> detailController;

	/** 收件箱打开的详细界面(内容页即 MailReceiveDetailTab 的第一页) */
	private MailDetailActivity detail(Intent fromList) throws Exception {
		MailReceiveDetailTab tabs = Robolectric.buildActivity(MailReceiveDetailTab.class, fromList).setup().get();
		// The tab host's current spec holds the content intent, and the detail activity is built
		// from it just as the tab would start it.
		Intent content = shadowOf(shadowOf(tabs.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		detailController = Robolectric.buildActivity(MailDetailActivity.class, content).setup();
		MailDetailActivity detail = detailController.get();
		// Waits until the topic is filled in, which shows the mail has loaded.
		waitFor(() -> !text(detail, R.id.TextView_mail_topic).isEmpty());
		return detail;
	}

	private static PopupWindow popup() throws Exception {
		// The previous/next popup is created after a delay, so it is polled for before being
		// returned.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void openingMailMarksItReadAndStepsToTheNext() throws Exception {
		send("lina", "1", "later");
		// The seeded mail plus the new one leave user 1 with two unread.
		assertEquals(2, boxes.unreadMails(1));
		MailReceiveListActivity inbox = list(MailReceiveListActivity.class);
		waitFor(() -> inbox.getListAdapter().getCount() == 2);
		MailDetailActivity detail = detail(open(inbox, 0));
		assertEquals("later", text(detail, R.id.TextView_mail_topic));
		assertEquals(1, boxes.unreadMails(1));

		// The popup's right button moves to the next, older mail, which marks that one read as
		// well.
		popup().getContentView().findViewById(R.id.notice_right).performClick();
		waitFor(() -> text(detail, R.id.TextView_mail_topic).equals("周例会安排"));
		assertEquals(0, boxes.unreadMails(1));
		ViewGroup content = detail.findViewById(R.id.mail_recv_content);
		// A plain-text body sits in the first child of the first child of the content container.
		assertTrue(((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString().contains("请准时参加"));
		assertEquals(1, attachments(detail).getAdapter().getCount());
		// 去回复再回来: 上/下一封的浮窗仍在
		detailController.pause().resume();
		assertTrue(popup().isShowing());
	}

	@Test
	public void pathContentShowsItsFileName() throws Exception {
		OaTestSupport.login("lina", OaTestSupport.PASSWORD);
		// Forwarding a server path creates a mail whose content is that path; Transpond returns 1
		// on success.
		assertEquals(1, new MailService(null).Transpond("文件", "1", "mail/9/plan.doc", 2));
		OaTestSupport.login(OaTestSupport.USER, OaTestSupport.PASSWORD);
		MailDetailActivity detail = detail(open(list(MailReceiveListActivity.class), 0));
		// The detail shows only the path's last segment as the attachment name.
		assertEquals("plan.doc", text(detail, R.id.mail_detail_tv_attachment));
		// Waits for the delayed popup, so the test ends only after it has been created.
		popup();
	}

	private static ListView attachments(Activity detail) {
		return detail.findViewById(android.R.id.list);
	}

	@Test
	public void attachmentIsDownloadedAndOpened() throws Exception {
		MailReceiveListActivity inbox = list(MailReceiveListActivity.class);
		MailDetailActivity detail = detail(open(inbox, 0));
		// External storage is marked mounted, so the attachment can be downloaded there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		attachments(detail).performItemClick(null, 0, 0);
		// peekNextStartedActivity leaves the intent queued for the getNextStartedActivity call
		// that follows.
		waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		Intent view = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The viewer intent's data path is the downloaded file, whose text is then checked.
		File file = new File(view.getData().getPath());
		assertEquals("agenda.txt", file.getName());
		assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).startsWith("1. 上周工作总结"));
	}

	@Test
	public void htmlMailSenderSeesWhoHasRead() throws Exception {
		OaTestSupport.login("lina", OaTestSupport.PASSWORD);
		// Fetching mail 2 as its receiver marks it read, so the sender's read list has one reader.
		assertNotNull(new MailService(null).get(2));
		OaTestSupport.login(OaTestSupport.USER, OaTestSupport.PASSWORD);

		MailSendListActivity sent = list(MailSendListActivity.class);
		MailDetailActivity detail = detail(open(sent, 0));
		// An HTML body is shown in a WebView instead of the plain text layout.
		assertTrue(((ViewGroup) detail.findViewById(R.id.mail_recv_content)).getChildAt(0) instanceof WebView);
		// 浮窗(400 ms 后才建)出来之前就点阅读情况
		detail.findViewById(R.id.mail_receive_detail).performClick();
		// The reader counts load asynchronously, so the wait ends once the label is filled.
		waitFor(() -> text(detail, R.id.readed_count_text).length() > 0);
		assertEquals("已阅读（1人）：", text(detail, R.id.readed_count_text));
		assertEquals("李娜", text(detail, R.id.readed_name_text));
		ListView readers = detail.findViewById(R.id.list_view_2);
		assertEquals("已阅读", ((TextView) readers.getAdapter().getView(0, null, readers).findViewById(R.id.state)).getText().toString());
		popup();
	}

	@Test
	public void receiverListShowsReceivers() throws Exception {
		// Mail 1 is the seeded meeting mail; its receivers are shown comma-joined and it has no
		// copy receivers.
		Mail mail = new MailService(null).get(1);
		MailReceiverListActivity receivers = Robolectric.buildActivity(MailReceiverListActivity.class,
				new Intent().putExtra("mail", mail)).setup().get();
		assertEquals("张伟,王芳", text(receivers, R.id.receiver));
		assertFalse(text(receivers, R.id.copyto).length() > 0);
	}
}
