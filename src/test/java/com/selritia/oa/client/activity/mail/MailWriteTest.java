/*
 * Robolectric tests drive MailWriteActivity against a stub OA server that is started in setUp and
 * stopped in tearDown. Each test then checks the result on the server, through MailService as the
 * receiving account or through the mailbox handlers. The helpers stand in for the picker screens:
 * pick appends a User to the shared Variable.userList, and file writes a UTF-8 file that tests
 * place in Variable.fileArray along with Variable.fileNum. send fills the title and content and
 * clicks send; newest logs in as another account and loads that account's newest inbox mail;
 * download fetches an attachment from Global.fileRoot. The logged-in user and the Variable lists
 * are static, so a test that switches accounts logs back in or clears the lists before it builds
 * the next writer.
 */
package com.selritia.oa.client.activity.mail;

import static com.selritia.oa.client.activity.mail.MailTest.list;
import static com.selritia.oa.client.activity.mail.MailTest.open;
import static com.selritia.oa.client.activity.mail.MailTest.row;
import static com.selritia.oa.client.activity.mail.MailTest.text;
import static com.selritia.oa.client.OaTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.selritia.oa.client.OaTestSupport;
import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.common.FileScanActivity;
import com.selritia.oa.client.activity.common.Variable;
import com.selritia.oa.client.activity.user.UserSelectActivity;
import com.selritia.oa.client.datamodel.mail.Mail;
import com.selritia.oa.client.datamodel.user.User;
import com.selritia.oa.client.service.mail.MailService;

import oastub.MailHandlers;
import oastub.OaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** 写邮件(收件人、附件、权限), 回复、回复全部、转发, 发送前的检查 */
@RunWith(RobolectricTestRunner.class)
public class MailWriteTest {

	/**
	 * Replaced in setUp before every test and stopped in tearDown.
	 */
	OaServer server;
	/**
	 * Server-side mailbox handlers, used to count a user's unread mails without going through the
	 * client.
	 */
	MailHandlers boxes;

	@Before
	public void setUp() throws Exception {
		server = MailTest.start();
		boxes = MailHandlers.of(server);
	}

	@After
	public void tearDown() throws Exception {
		OaTestSupport.stop(server);
	}

	/**
	 * Builds cacheDir/dir/name, creates the parent directories, and writes the text as UTF-8;
	 * different dir values let two files share a name, which the duplicate-name check needs.
	 */
	private static File file(String dir, String name, String text) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), dir + "/" + name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/**
	 * Acts as the result of UserSelectActivity by appending to Variable.userList; entries pile up
	 * until a test clears the list.
	 */
	private static void pick(int userId, String name) {
		User u = new User();
		u.setUserId(userId);
		u.setUserName(name);
		Variable.userList.add(u);
	}

	/**
	 * setup() takes the activity through create, start and resume; waitFor is then run with an
	 * always-true condition before the writer is returned.
	 */
	private static MailWriteActivity writer(Intent intent) throws Exception {
		MailWriteActivity writer = Robolectric.buildActivity(MailWriteActivity.class, intent).setup().get();
		waitFor(() -> true);
		return writer;
	}

	private static MailWriteActivity newMail() throws Exception {
		// write=1 with flag=0 is the plain new-mail intent used by the send-check and permission
		// tests.
		return writer(new Intent().putExtra("write", 1).putExtra("flag", 0));
	}

	/**
	 * Both fields are set before the click so validation sees exactly these values; an empty
	 * string is how the tests reach the empty-field check.
	 */
	private static void send(MailWriteActivity writer, String title, String content) throws Exception {
		((TextView) writer.findViewById(R.id.EditText_mail_title)).setText(title);
		((TextView) writer.findViewById(R.id.EditText_mail_content)).setText(content);
		writer.findViewById(R.id.Button_mail_send).performClick();
	}

	/** 以某用户登录, 取其收件箱最新一封的详细 */
	private static Mail newest(String account) throws Exception {
		// The login persists after this method returns, so a caller that goes on acting as the
		// sender must log back in.
		OaTestSupport.login(account, OaTestSupport.PASSWORD);
		MailService service = new MailService(null);
		// Takes page 1 (up to 20 rows) of the inbox list (TYPE_REV), reads the first row's id, and
		// then fetches that mail by id to get its title, sender, content and attachment path.
		return service.get(((Mail) service.getList(20, 1, MailReceiveListActivity.TYPE_REV).getList().get(0)).getMailId());
	}

	private static String download(String path) throws Exception {
		// Stored paths use backslashes, as the forward test's endsWith check shows; they are
		// turned into slashes before being appended to Global.fileRoot to form the URL.
		return new String(new URL(com.selritia.oa.client.config.Global.fileRoot + path.replace('\\', '/')).openStream().readAllBytes(),
				StandardCharsets.UTF_8);
	}

	/** 从主面板的快捷方式「写邮件」打开(只带 quick=2) */
	@Test
	public void newMailWithPickedReceiverAndAttachmentReachesTheReceiver() throws Exception {
		// Only quick=2 is passed, which matches the shortcut intent from the main panel.
		ActivityController<MailWriteActivity> controller = Robolectric.buildActivity(MailWriteActivity.class,
				new Intent().putExtra("quick", 2)).setup();
		MailWriteActivity writer = controller.get();
		writer.findViewById(R.id.EditText_mail_receiver).performClick();
		// Clicking the receiver field must start UserSelectActivity, and clicking the attachment
		// label must start FileScanActivity; the results those screens would give are then set
		// directly.
		assertEquals(UserSelectActivity.class.getName(), shadowOf(writer).getNextStartedActivity().getComponent().getClassName());
		writer.findViewById(R.id.mail_tv_attachment).performClick();
		assertEquals(FileScanActivity.class.getName(), shadowOf(writer).getNextStartedActivity().getComponent().getClassName());
		// 选人、选文件界面的结果
		pick(2, "李娜");
		Variable.fileArray[0] = file("docs", "notes.txt", "会议纪要");
		Variable.fileNum = 1;
		// Cycling from pause through resume makes the writer show the current Variable lists, as
		// it would after returning from the pickers; each picked user is followed by a comma in
		// the receiver text.
		controller.pause().stop().restart().start().resume();
		assertEquals("李娜,", text(writer, R.id.EditText_mail_receiver));
		assertEquals("notes.txt", text(writer, R.id.mail_tv_attachment));

		send(writer, "纪要", "见附件");
		waitFor(writer::isFinishing);
		// Checked only after the activity finishes, so the toast reflects a completed send.
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		// Reads the mail as the receiving account; the expected sender name is that of the account
		// logged in during setUp.
		Mail mail = newest("lina");
		assertEquals("纪要", mail.getTitle());
		assertEquals("张伟", mail.getSenderName());
		assertEquals("会议纪要", download(mail.getAttachmentPath()));
	}

	@Test
	public void replyReplyAllAndForwardFromTheRowMenuAndTheDetailTabs() throws Exception {
		MailReceiveListActivity inbox = list(MailReceiveListActivity.class);
		// The row's more-option button opens a popup; its third child (index 2) is the forward
		// action.
		row(inbox, 0).findViewById(R.id.mail_more_option).performClick();
		ViewGroup bar = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		bar.getChildAt(2).performClick();// 转  发
		Intent forward = shadowOf(inbox).getNextStartedActivity();
		// Forward uses flag 10; the tab loop below expects 11 for reply and 12 for reply-all.
		assertEquals(10, forward.getIntExtra("flag", -1));

		// Built from the forward intent, the writer prefixes the title with 转发: and keeps the
		// original attachment.
		MailWriteActivity writer = writer(forward);
		assertEquals("转发:周例会安排", text(writer, R.id.EditText_mail_title));
		assertEquals("agenda.txt", text(writer, R.id.mail_tv_attachment));
		pick(4, "刘洋");
		send(writer, "转发:周例会安排", "请看");
		waitFor(writer::isFinishing);
		Mail forwarded = newest("liuyang");
		// The forwarded body is the new text, then CRLF and a separator line, then the quoted
		// mail.
		assertTrue(forwarded.getContent().startsWith("请看\r\n----- 下面是转发邮件内容 -----"));
		assertTrue(forwarded.getAttachmentPath().endsWith("\\agenda.txt"));
		// The reused attachment must download with the original file's content.
		assertEquals("1. 上周工作总结\n2. 本周计划", download(forwarded.getAttachmentPath()));
		// newest left another account logged in, so the test logs back in as the sender before
		// opening its inbox detail.
		OaTestSupport.login(OaTestSupport.USER, OaTestSupport.PASSWORD);

		// 详细界面的标签: 文字与所开的写邮件方式一致
		MailReceiveDetailTab tabs = Robolectric.buildActivity(MailReceiveDetailTab.class, open(inbox, 0)).setup().get();
		// Parallel arrays: radios[i] must show labels[i], and its tab's content intent must carry
		// flags[i]. The id named replay shows 转发, and the id named detail shows 回复.
		int[] radios = { R.id.mail_content_detail, R.id.mail_content_reply_all, R.id.mail_content_replay };
		String[] labels = { "回复", "回复全部", "转发" };
		int[] flags = { 11, 12, 10 };
		for (int i = 0; i < radios.length; i++) {
			TextView radio = tabs.findViewById(radios[i]);
			radio.performClick();
			assertEquals(labels[i], radio.getText().toString());
			TabHost.TabSpec spec = shadowOf(tabs.getTabHost()).getCurrentTabSpec();
			assertEquals(flags[i], shadowOf(spec).getContentAsIntent().getIntExtra("flag", -1));
		}

		// Clears the forward's picked receiver so that only the replied mail supplies receivers.
		Variable.userList.clear();
		FileScanActivity.initFileScan();
		// Only flag=11 is passed, yet the receiver is filled with the original sender and the
		// title gets the 回复: prefix.
		MailWriteActivity reply = writer(new Intent().putExtra("flag", 11));
		assertEquals("李娜", text(reply, R.id.EditText_mail_receiver));
		assertEquals("回复:周例会安排", text(reply, R.id.EditText_mail_title));

		Variable.userList.clear();
		MailWriteActivity replyAll = writer(new Intent().putExtra("flag", 12));
		// Reply-all joins the original sender and the other receiver with a comma and no trailing
		// comma.
		assertEquals("李娜,王芳", text(replyAll, R.id.EditText_mail_receiver));
		// User 3's unread count is read on the server before and after the send; a rise of exactly
		// one shows that the second receiver got the mail.
		int before = boxes.unreadMails(3);
		send(replyAll, "回复:周例会安排", "收到");
		waitFor(replyAll::isFinishing);
		assertEquals(before + 1, boxes.unreadMails(3));
		assertEquals("回复:周例会安排", newest("lina").getTitle());
	}

	@Test
	public void sendingNeedsReceiverTitleContentAndDistinctAttachmentNames() throws Exception {
		MailWriteActivity writer = newMail();
		send(writer, "标题", "内容");
		// With no receiver picked, the receiver check fails first even though title and content
		// are filled.
		waitFor(() -> "请选择收件人".equals(ShadowToast.getTextOfLatestToast()));
		pick(2, "李娜");
		send(writer, "", "内容");
		// With a receiver now set, an empty title trips the title/content check.
		waitFor(() -> "标题和内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
		// The same name in two directories trips the duplicate-name check, which is reached only
		// after the receiver and text checks pass.
		Variable.fileArray[0] = file("a", "same.txt", "1");
		Variable.fileArray[1] = file("b", "same.txt", "2");
		Variable.fileNum = 2;
		send(writer, "标题", "内容");
		waitFor(() -> "有相同附件名，不能发送，请重新选择".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!writer.isFinishing());
		// The sent list still holds a single record, so none of the three rejected attempts added
		// a mail.
		assertEquals(1, new MailService(null).getList(20, 1, MailSendListActivity.TYPE_SEND).getRecordCount());
	}

	@Test
	public void withoutPermissionSendIsHidden() throws Exception {
		// The default logged-in user has the send button visible.
		assertEquals(View.VISIBLE, newMail().findViewById(R.id.Button_mail_send).getVisibility());
		OaTestSupport.login("zhaolei", OaTestSupport.PASSWORD);
		MailWriteActivity writer = newMail();
		// The permission result arrives later: the note view turning visible is the signal that it
		// has been applied, and only then is the hidden button asserted.
		waitFor(() -> writer.findViewById(R.id.mail_write_text_note).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, writer.findViewById(R.id.Button_mail_send).getVisibility());
	}
}
