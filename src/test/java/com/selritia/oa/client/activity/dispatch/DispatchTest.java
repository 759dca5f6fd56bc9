/*
 * Drives the incoming-dispatch screens under Robolectric against the stub server from Flow.start.
 * Each test builds activities with the intent extras the app would pass, clicks through them, and
 * then checks server state through DispatchService. After a send, Flow.as switches the login, and
 * the same service then reads the next user's lists. open waits until the body view is filled, and
 * send clicks OK and waits for the screen to finish before the toast and server state are read.
 * Attachment and receiver choices are written straight into the static Variable fields before
 * sending, because the screens read them from there.
 */
package com.selritia.oa.client.activity.dispatch;

import static com.selritia.oa.client.OaTestSupport.waitFor;
import static com.selritia.oa.client.OaTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.selritia.oa.client.OaTestSupport;
import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.common.Variable;
import com.selritia.oa.client.datamodel.dispatch.Dispatch;
import com.selritia.oa.client.datamodel.user.User;
import com.selritia.oa.client.service.dispatch.DispatchService;

import oastub.OaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;

/**
 * 收文: 张伟有两件待办(1 办理, 2 签收), 刘洋有一件会签(3, 王芳送); 每步经界面发送, 下一步的人看到结果.
 */
@RunWith(RobolectricTestRunner.class)
public class DispatchTest {

	/**
	 * A fresh server is started in setUp and stopped in tearDown, so no dispatch state carries
	 * from one test to the next.
	 */
	private OaServer server;
	private DispatchService service;

	@Before
	public void setUp() throws Exception {
		server = Flow.start("zhangwei");
		// One service instance is reused across Flow.as switches; the tests depend on its lists
		// following whichever account is logged in at the time of each call.
		service = new DispatchService(null);
	}

	@After
	public void tearDown() throws Exception {
		OaTestSupport.stop(server);
	}

	/**
	 * Scans only the first page (20 rows, page 1) of the current user's pending list. It returns
	 * null when the id is absent, which the tests use to assert that a dispatch has left a user's
	 * list.
	 */
	private Dispatch pending(long id) {
		for (Object o : service.getPendingList(20, 1).getList())
			if (((Dispatch) o).getDispatchId() == id)
				return (Dispatch) o;
		return null;
	}

	/** 像 DispatchTransactTab 那样打开办理界面, 等正文显示 */
	private DispatchTransactInfoActivity open(Dispatch dispatch, int type, String search) throws Exception {
		// The tests pass transactType 1 for handling, 3 for sign and 2 for countersign; a non-null
		// "search" extra opens the screen in read-only mode.
		Intent intent = new Intent().putExtra("dispatch", dispatch).putExtra("transactType", type).putExtra("search", search);
		DispatchTransactInfoActivity a = Robolectric.buildActivity(DispatchTransactInfoActivity.class, intent).setup().get();
		LinearLayout content = a.findViewById(R.id.dispatch_content_text);
		// The body is loaded asynchronously; one child in the content layout means it has arrived,
		// so later lookups and clicks act on a filled screen.
		waitFor(() -> content.getChildCount() == 1);
		return a;
	}

	private static void send(DispatchTransactInfoActivity a) throws Exception {
		a.findViewById(R.id.dispatch_content_ok).performClick();
		// Sending runs in the background; waiting for isFinishing makes sure the server call is
		// done before the toast and the next user's lists are checked.
		waitFor(a::isFinishing);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void moduleHostsThreeTabsAndShowsThePanelCount() throws Exception {
		// The "num" extra only feeds the pending count in the first radio label, so 2 gives the
		// label suffix "(2)".
		DispatchActivity a = Robolectric.buildActivity(DispatchActivity.class, new Intent().putExtra("num", 2)).setup().get();
		assertEquals("dispatch_0", a.getTabHost().getCurrentTabTag());
		assertEquals("待办(2)", text(a, R.id.dispatch_rb_pending));
		((RadioButton) a.findViewById(R.id.dispatch_rb_monitor)).setChecked(true);
		// Checking the monitor radio button moves the host to tab index 2, the third tab.
		assertEquals(2, a.getTabHost().getCurrentTab());
		// 快捷方式进入时没有 num
		Robolectric.buildActivity(DispatchActivity.class).setup();
	}

	@Test
	public void pendingListPutsUrgentFirstWithApplicantAndTime() throws Exception {
		DispatchPendingActivity a = Robolectric.setupActivity(DispatchPendingActivity.class);
		ListView list = a.findViewById(android.R.id.list);
		// The adapter is set asynchronously, so the wait covers both its absence and its filling;
		// two rows match the two pending dispatches seeded for this user.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// Row 0 is built straight from the adapter without layout; its being the urgent dispatch
		// is what shows urgent items are sorted first.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("关于做好秋季开学工作的通知", text(row, R.id.dispatch_pending_item_title));
		assertEquals("加急", text(row, R.id.dispatch_pending_item_type_text));
		assertEquals("李娜", text(row, R.id.dispatch_pending_item_user));
		assertEquals("2026-08-20 09:30", text(row, R.id.dispatch_pending_item_time));
		// 面板的待办数来自同一调用
		assertEquals(2, service.getPendingList(10, 1).getRecordCount());
		// Position 1 is the dispatch awaiting signature, so the started tab intent must carry
		// transactType 3.
		list.performItemClick(row, 1, 1);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(DispatchTransactTab.class.getName(), next.getComponent().getClassName());
		assertEquals(3, next.getIntExtra("transactType", 0));
	}

	@Test
	public void handlingSendsToTheChosenTransactorWithAttachment() throws Exception {
		DispatchTransactInfoActivity a = open(pending(1), 1, null);
		assertEquals("示府办〔2026〕12号", text(a, R.id.dispatch_content_detail_file_num));
		// 展开办理区, 办理方式(审批)选定后取当前环节办理人
		a.findViewById(R.id.dispatch_content_border_layout).performClick();
		// The transactor container holds a TableLayout as its first child; its rows are added
		// after the candidates load, and column 1 of row 0 holds the only candidate's checkbox.
		TableLayout table = (TableLayout) ((LinearLayout) a.findViewById(R.id.dispatch_next_step_transactor)).getChildAt(0);
		waitFor(() -> table.getChildCount() == 1);
		CheckBox liu = (CheckBox) ((TableRow) table.getChildAt(0)).getChildAt(1);
		assertEquals("刘洋", liu.getText().toString());
		liu.performClick();
		((EditText) a.findViewById(R.id.dispatch_detail_edit_text18_sign)).setText("请办理");
		// A non-empty temp file is used as the attachment; its generated name is later searched
		// for in the forwarded body.
		File file = File.createTempFile("plan", ".txt");
		try (FileWriter w = new FileWriter(file)) {
			w.write("plan");
		}
		// The send step reads attachments from Variable.fileArray, using the first fileNum
		// entries, so fileNum 1 attaches exactly this file.
		Variable.fileArray[0] = file;
		Variable.fileNum = 1;
		send(a);

		// Once sent, the dispatch leaves the sender's pending list and appears for the chosen
		// transactor as a handling task.
		assertNull(pending(1));
		Flow.as("liuyang");
		Dispatch d = pending(1);
		assertEquals(1, d.getTransactType());
		assertEquals("张伟", d.getSender());
		// The stored opinion is the typed text with a prefix the screen adds, so the typed text
		// alone would not match.
		assertEquals("同意，请办理", service.getOpinion(1, 4));
		String content = service.getPendingContent(1).getContent();
		// The attachment shows up as its file name inside the dispatch body, which is why the body
		// is later compared whole against the WebView data.
		assertTrue(content.contains(file.getName()));
		// 带附件链接的正文整段交给 WebView, 不被折行
		WebView web = open(d, 1, null).findViewById(R.id.wevView_content);
		assertEquals(content, shadowOf(web).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void approvingWithoutTransactorIsNotSent() throws Exception {
		DispatchTransactInfoActivity a = open(pending(1), 1, null);
		// 勾上刘洋又取消, 也算没选
		a.findViewById(R.id.dispatch_content_border_layout).performClick();
		TableLayout table = (TableLayout) ((LinearLayout) a.findViewById(R.id.dispatch_next_step_transactor)).getChildAt(0);
		waitFor(() -> table.getChildCount() == 1);
		CheckBox liu = (CheckBox) ((TableRow) table.getChildAt(0)).getChildAt(1);
		// Two clicks toggle the box on and then off again, leaving no transactor selected.
		liu.performClick();
		liu.performClick();
		a.findViewById(R.id.dispatch_content_ok).performClick();
		waitFor(() -> "请选择办理人".equals(ShadowToast.getTextOfLatestToast()));
		// A refused send keeps the screen open and leaves the dispatch in the sender's pending
		// list.
		assertFalse(a.isFinishing());
		assertNotNull(pending(1));
	}

	@Test
	public void signShowsTheSendersOpinionAndCountersignReturnsToTheSender() throws Exception {
		// Dispatch 2 opens as a sign task (type 3), whose panel shows the sender's opinion text.
		DispatchTransactInfoActivity a = open(pending(2), 3, null);
		assertEquals("请签收", text(a, R.id.dispatch_sign_for_opinion_text));
		((CheckBox) a.findViewById(R.id.dispatch_sign_for_cb)).setChecked(true);
		send(a);
		assertNull(pending(2));
		// After signing, the dispatch moves to the user's search (handled) list as its only
		// record.
		assertEquals(1, service.getSearchList(20, 1).getRecordCount());

		Flow.as("liuyang");
		// Dispatch 3 is the next user's countersign task, opened with type 2.
		a = open(pending(3), 2, null);
		// 有标签无实体的正文也整段交给 WebView
		assertEquals(service.getPendingContent(3).getContent(),
				shadowOf((WebView) a.findViewById(R.id.wevView_content)).getLastLoadDataWithBaseURL().data);
		((EditText) a.findViewById(R.id.dispatch_counter_sign_edittext)).setText("同意");
		send(a);
		Flow.as("wangfang");
		// Once countersigned, the dispatch returns to its sender as a handling task (type 1).
		assertEquals(1, pending(3).getTransactType());
	}

	@Test
	public void forwardGivesEachReceiverASignTask() throws Exception {
		DispatchTransactInfoActivity a = open(pending(1), 1, null);
		View button = a.findViewById(R.id.dispatch_transpond);
		// The forward button is only checked here for a handling task, where it must be visible.
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		// The forward screen is built from the intent the button click started, so it gets the
		// same extras the app would pass.
		DispatchTranspondActivity t = Robolectric.buildActivity(DispatchTranspondActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		// Forward receivers come from Variable.userList; adding a User with id 5 selects that
		// account without the user picker.
		User chen = new User();
		chen.setUserId(5);
		Variable.userList.add(chen);
		((EditText) t.findViewById(R.id.dispatch_transpond_opinion)).setText("请阅知");
		t.findViewById(R.id.dispatch_transpond_send).performClick();
		waitFor(t::isFinishing);

		Flow.as("chenjing");
		assertEquals(3, pending(1).getTransactType());
		// The forward opinion is stored against receiver id 5, matching the User added above.
		assertEquals("请阅知", service.getOpinion(1, 5));
	}

	@Test
	public void handledDispatchIsRecalledUntilTheReceiverAcceptsIt() throws Exception {
		File file = File.createTempFile("notice", ".txt");
		// The attachment is set for the first direct send only; resetting fileNum to 0 keeps the
		// later resend in this test free of attachments.
		Variable.fileArray[0] = file;
		Variable.fileNum = 1;
		// Sends dispatch 1 from its current node through the service directly, without the screen;
		// the call must report success.
		assertTrue(service.sendPendingInfo(1, pending(1).getNode(), 1, 0, "", 0, "4", false));
		Variable.fileNum = 0;
		DispatchSearchActivity s = Robolectric.setupActivity(DispatchSearchActivity.class);
		ListView list = s.getListView();
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("刘洋", text(list.getAdapter().getView(0, null, list), R.id.dispatch_search_item_user));
		// A long press on the only row opens a confirmation dialog, and its positive button starts
		// the recall.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "撤销成功".equals(ShadowToast.getTextOfLatestToast()));
		assertNotNull(pending(1));
		// 撤销也去掉了那一步加的附件
		assertFalse(service.getPendingContent(1).getContent().contains(file.getName()));

		// After a resend, the receiver accepts the work (acceptWork returns 1), and from then on
		// recall returns false.
		assertTrue(service.sendPendingInfo(1, pending(1).getNode(), 1, 0, "", 0, "4", false));
		Flow.as("liuyang");
		assertEquals(1, service.acceptWork(1, pending(1).getNode()));
		Flow.as("zhangwei");
		assertFalse(service.recall(1));
	}

	@Test
	public void monitorListsEveryDispatchAndOpensItReadOnly() throws Exception {
		DispatchMonitorActivity m = Robolectric.setupActivity(DispatchMonitorActivity.class);
		// Every seeded dispatch is listed, so the monitor shows three rows whatever their state.
		waitFor(() -> m.getListAdapter().getCount() == 3);
		m.getListView().performItemClick(null, 2, 2);
		Intent intent = shadowOf(m).getNextStartedActivity();
		assertEquals(DispatchTransactSearchTab.class.getName(), intent.getComponent().getClassName());
		DispatchTransactSearchTab tab = Robolectric.buildActivity(DispatchTransactSearchTab.class, intent).setup().get();
		// The search tab receives "search" as its marker, which is the value passed to open below.
		assertEquals("search", tab.getIntent().getStringExtra("search"));
		DispatchTransactInfoActivity a = open((Dispatch) intent.getSerializableExtra("dispatch"), 1, "search");
		// In read-only mode the handling area stays INVISIBLE, so it cannot be expanded.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.dispatch_content_border_layout).getVisibility());
	}
}
