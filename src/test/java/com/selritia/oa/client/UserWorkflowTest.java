/*
 * Runs one leave-request workflow end to end against the stub server, switching accounts between
 * the applicant, the approver and the filing account. Tests share static state, mostly flowNum and
 * completeIntent, and JUnit's name order makes a1 through c3 run in sequence, so each test relies
 * on the server state the earlier ones left. Most steps drive real screens through Robolectric and
 * use waitFor until background results arrive; some steps call UserWorkFlowService directly to set
 * up state quickly. The server is started by the first login and stopped once after the class.
 */
package com.selritia.oa.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.selritia.oa.client.OaTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SlidingDrawer;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.common.Variable;
import com.selritia.oa.client.activity.userworkflow.SignetActivity;
import com.selritia.oa.client.activity.userworkflow.UserWorkFlowActivity;
import com.selritia.oa.client.activity.userworkflow.UserWorkFlowApplyActivity;
import com.selritia.oa.client.activity.userworkflow.UserWorkFlowApplyCompleteActivity;
import com.selritia.oa.client.activity.userworkflow.UserWorkFlowApplyCreateActivity;
import com.selritia.oa.client.activity.userworkflow.UserWorkFlowApplyWriteActivity;
import com.selritia.oa.client.activity.userworkflow.UserWorkFlowPendingActivity;
import com.selritia.oa.client.activity.userworkflow.UserWorkFlowPendingCompleteActivity;
import com.selritia.oa.client.activity.userworkflow.UserWorkFlowSearchActivity;
import com.selritia.oa.client.activity.userworkflow.UserWorkFlowTransactAttachmentActivity;
import com.selritia.oa.client.activity.userworkflow.UserWorkFlowTransactFormDetailActivity;
import com.selritia.oa.client.activity.userworkflow.UserWorkFlowTransactInfoActivity;
import com.selritia.oa.client.activity.userworkflow.UserWorkFlowTransactProcessActivity;
import com.selritia.oa.client.activity.userworkflow.UserWorkFlowTransactReturnActivity;
import com.selritia.oa.client.activity.userworkflow.UserWorkFlowTransactTab;
import com.selritia.oa.client.activity.userworkflow.UserWorkFlowTransactWithDrawActivity;
import com.selritia.oa.client.config.App;
import com.selritia.oa.client.config.Global;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.datamodel.user.User;
import com.selritia.oa.client.datamodel.userworkflow.UserFlowItem;
import com.selritia.oa.client.datamodel.userworkflow.UserWorkflowProcessInformation;
import com.selritia.oa.client.datamodel.userworkflow.element.AttachmentFileScan;
import com.selritia.oa.client.service.userworkflow.UserWorkFlowService;
import com.selritia.oa.client.transport.Connector;
import com.selritia.oa.client.util.workflow.UserSysDataList;

import org.junit.AfterClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oastub.OaServer;

/**
 * 工作流程: 张伟申请"请假申请"(印章, 附件, 代理人及其部门), 发给李娜审批, 李娜办理后发给王芳备案;
 * 李娜撤回后再发, 王芳退回给李娜; 张伟看办理过程, 催办并换人; 另建的流程作废、删除. 各测试按名称顺序依次进行.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UserWorkflowTest {

	static OaServer server;
	/** 请假申请的流水号 */
	static String flowNum;
	/**
	 * Set by a3 from the submit screen's started intent and read by a4 to open the transactor
	 * selection screen.
	 */
	static Intent completeIntent;
	/**
	 * Encoded with the platform default charset and later compared through new String, which uses
	 * the same charset.
	 */
	static final byte[] ATTACHMENT = "附件内容".getBytes();

	/**
	 * Runs once after all tests; the null check covers a run where no test called login.
	 */
	@AfterClass
	public static void stopServer() throws Exception {
		if (server != null)
			OaTestSupport.stop(server);
	}

	/** 登录并取权限位(主面板的做法); 第一次时启动替身 */
	static Activity login(String account) throws Exception {
		// Every test starts with login, so whichever test runs first starts the shared server.
		if (server == null)
			server = OaTestSupport.start();
		assertTrue(OaTestSupport.login(account, OaTestSupport.PASSWORD).isLoginState());
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// Reads the workflow permission bits the way the main panel does; screens such as the
		// create screen check them.
		Global.userWorkFlowCompetence = new UserWorkFlowService(a).getSystemConfigration(3);
		return a;
	}

	/**
	 * setup runs create, start and resume, so the activity's initial loading has already been
	 * started.
	 */
	static <T extends Activity> T start(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	static Intent intent(Class<?> c) {
		return new Intent(RuntimeEnvironment.getApplication(), c);
	}

	/**
	 * The array lets the lambda store the intent; getNextStartedActivity consumes it, so each
	 * start can be taken only once.
	 */
	static Intent nextStarted(Activity a, Class<?> c) {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertEquals(c.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	/**
	 * Reads the static flowNum, so callers that swap flowNum affect which workflow is opened.
	 */
	static Intent transact(String type, String step, String node) {
		return intent(UserWorkFlowTransactInfoActivity.class).putExtra("flowNumStr", flowNum)
				.putExtra("workflowName", "请假申请").putExtra("nodeId", node).putExtra("stepNum", step)
				.putExtra("transactNodeName", "").putExtra("type", Integer.parseInt(type));
	}

	/**
	 * Queries the pending list of whichever account logged in last.
	 */
	static PageData pending(Activity a) {
		return new UserWorkFlowService(a).getWorkflowPendingList(10, 1, 0, 33919);
	}

	/**
	 * Returns null when the workflow is absent, which the tests use to check who has it pending.
	 */
	static UserFlowItem pendingItem(Activity a) {
		for (Object o : pending(a).getList())
			if (((UserFlowItem) o).getFlowNumStr().equals(flowNum))
				return (UserFlowItem) o;
		return null;
	}

	@Test
	public void a1_chooseTypeAndDefinition() throws Exception {
		// No assertion depends on the home activity returned here.
		login("zhangwei");
		UserWorkFlowApplyActivity a = start(UserWorkFlowApplyActivity.class, intent(UserWorkFlowApplyActivity.class));
		ListView list = a.getListView();
		Spinner types = (Spinner) a.findViewById(R.id.workflow_apply_content_spinner);
		// The first type shows two definitions; both spinner and list must be loaded before
		// selecting.
		waitFor(() -> types.getCount() == 3 && list.getAdapter().getCount() == 2);
		// Choosing the type at index 2 narrows the list to its one definition.
		types.getOnItemSelectedListener().onItemSelected(types, null, 2, 2);
		waitFor(() -> list.getAdapter().getCount() == 1 && "用车申请".equals(((TextView) list.getAdapter()
				.getView(0, null, list).findViewById(R.id.workflow_apply_item_name)).getText().toString()));
		// Going back to index 0 restores both definitions, and the first is the leave request.
		types.getOnItemSelectedListener().onItemSelected(types, null, 0, 0);
		waitFor(() -> list.getAdapter().getCount() == 2);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent create = nextStarted(a, UserWorkFlowApplyCreateActivity.class);
		assertEquals("请假申请", create.getStringExtra("flowName"));
		assertEquals("1", create.getStringExtra("flowId"));
		// The index extra picks the tab, and the matching radio button must be checked with it.
		UserWorkFlowActivity home = start(UserWorkFlowActivity.class,
				intent(UserWorkFlowActivity.class).putExtra("index", 1));
		assertEquals(1, ((TabHost) home.findViewById(android.R.id.tabhost)).getCurrentTab());
		assertTrue(((RadioButton) home.findViewById(R.id.mail_rb_send)).isChecked());
	}

	/** 新建并改名(权限位 2); 无此权限的用户改了标题则留在本页 */
	@Test
	public void a2_createRenamed() throws Exception {
		// This account lacks the rename permission that the test's doc comment refers to.
		login("wangfang");
		Intent intent = intent(UserWorkFlowApplyCreateActivity.class).putExtra("flowName", "用车申请").putExtra("flowId", "2");
		UserWorkFlowApplyCreateActivity denied = start(UserWorkFlowApplyCreateActivity.class, intent);
		((EditText) denied.findViewById(R.id.workflow_title)).setText("王芳用车");
		// The priority spinner is loaded in the background; clicking before it is filled would
		// test a different path.
		waitFor(() -> ((Spinner) denied.findViewById(R.id.workflow_priority_spinner)).getCount() == 2);
		denied.findViewById(R.id.btn_create).performClick();
		waitFor(() -> "未启用自定义流程名称功能".equals(ShadowToast.getTextOfLatestToast()));
		// A denied rename must not leave the screen.
		assertNull(shadowOf(denied).getNextStartedActivity());
		// The workflow is already created before the rename check fails, so its number is kept on
		// App.
		String created = ((App) RuntimeEnvironment.getApplication()).workflowNum;
		// 标题已复原为流程名, 再按新建即进入填写(还是刚建的那个流程)
		denied.findViewById(R.id.btn_create).performClick();
		assertEquals(created, nextStarted(denied, UserWorkFlowApplyWriteActivity.class).getStringExtra("workflowNum"));

		login("zhangwei");
		// The same intent object is reused with its extras overwritten for the main user.
		intent.putExtra("flowName", "请假申请").putExtra("flowId", "1");
		UserWorkFlowApplyCreateActivity a = start(UserWorkFlowApplyCreateActivity.class, intent);
		((EditText) a.findViewById(R.id.workflow_title)).setText("张伟年假");
		Spinner priority = (Spinner) a.findViewById(R.id.workflow_priority_spinner);
		// The job spinner must also be loaded, since create reads it.
		waitFor(() -> priority.getCount() == 2 && ((Spinner) a.findViewById(R.id.workflow_job_spinner)).getCount() > 0);
		priority.getOnItemSelectedListener().onItemSelected(priority, null, 1, 1);
		a.findViewById(R.id.btn_create).performClick();
		Intent write = nextStarted(a, UserWorkFlowApplyWriteActivity.class);
		// Kept in a static field for all following tests.
		flowNum = write.getStringExtra("workflowNum");
		assertEquals(1, write.getIntExtra("nodeId", 0));
		assertEquals(1, write.getIntExtra("step", 0));
		// The search list must show the renamed title, not the definition name.
		PageData search = new UserWorkFlowService(a).getWorkflowSearchList(10, 1, 1, "", 1039);
		assertEquals("张伟年假", ((UserFlowItem) search.getList().get(0)).getFileName());
	}

	/** 表单项视图: 表单的第 n 项 */
	static View field(Activity a, int n) {
		// Form fields are the direct children of R.id.linearLayout, in form order.
		return ((ViewGroup) a.findViewById(R.id.linearLayout)).getChildAt(n);
	}

	static EditText et(Activity a, int n) {
		return (EditText) field(a, n).findViewById(R.id.et);
	}

	@Test
	public void a3_fillFormAndSubmit() throws Exception {
		login("zhangwei");
		App app = (App) RuntimeEnvironment.getApplication();
		// Sets the App state that the earlier screens would have left for the write screen.
		app.workflowNum = flowNum;
		app.stepNum = 1;
		app.nodeId = 1;
		Intent intent = intent(UserWorkFlowApplyWriteActivity.class).putExtra("workflowNum", flowNum).putExtra("nodeId", 1).putExtra("step", 1);
		UserWorkFlowApplyWriteActivity a = start(UserWorkFlowApplyWriteActivity.class, intent);
		// Waits until all 19 form fields are built; earlier, et(a, n) may find nothing.
		waitFor(() -> a.findViewById(R.id.linearLayout) != null && ((ViewGroup) a.findViewById(R.id.linearLayout)).getChildCount() == 19);
		// Field 11 is prefilled with the applicant's name, and field 8 with "1".
		assertEquals("张伟", et(a, 11).getText().toString());
		assertEquals("1", et(a, 8).getText().toString());

		// 必填的"事由"为空时不提交
		a.findViewById(R.id.btn_submit).performClick();
		// The required reason field is still empty at this point.
		waitFor(() -> "必填项不能为空...".equals(ShadowToast.getTextOfLatestToast()));
		et(a, 0).setText("年假五天");
		et(a, 1).setText("5");
		// 列表框(对话框中单选)与按钮组
		et(a, 9).performClick();
		AlertDialog box = (AlertDialog) ShadowDialog.getLatestDialog();
		// Picks the second option in the list dialog and confirms; the idle delivers the click
		// before the field is read.
		shadowOf(box).clickOnItem(1);
		box.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("书面", et(a, 9).getText().toString());
		// Clicks the child with id 1 inside the button group field.
		field(a, 10).findViewById(1).performClick();

		// 代理人(系统数据中选人)及由它填出的代理人部门
		UserSysDataList pick = start(UserSysDataList.class, intent(UserSysDataList.class)
				.putExtra("flag", 1).putExtra("displayType", 431).putExtra("number", 12));
		ListView users = (ListView) pick.findViewById(R.id.list);
		// A one-element array so the lambda can record the row index it finds.
		int[] wang = { -1 };
		waitFor(() -> {
			for (int i = 0; i < users.getAdapter().getCount(); i++)
				if ("王芳".equals(((Map<?, ?>) users.getAdapter().getItem(i)).get("name")))
					wang[0] = i;
			return wang[0] >= 0;
		});
		// A null view is allowed because the list reads its data from the adapter.
		users.performItemClick(null, wang[0], wang[0]);
		pick.findViewById(R.id.user_select_summit).performClick();
		waitFor(pick::isFinishing);
		// The department field 13 is filled from the chosen person, not typed.
		waitFor(() -> "文秘组".equals(et(a, 13).getText().toString()));
		assertEquals("王芳", et(a, 12).getText().toString());

		// 印章: 口令错时不盖章, 对时回传印章与口令的 MD5
		Intent signet = intent(SignetActivity.class).putExtra("displayType", 445).putExtra("number", 16);
		SignetActivity s = start(SignetActivity.class, signet);
		ListView signets = s.getListView();
		waitFor(() -> signets.getAdapter().getCount() == 2);
		// The first signet with a wrong password must be rejected.
		signets.performItemClick(null, 0, 0);
		((EditText) s.findViewById(R.id.signet_password)).setText("654321");
		s.findViewById(R.id.ok).performClick();
		waitFor(() -> " 密码不正确".equals(ShadowToast.getTextOfLatestToast()));
		// 换成李娜私章而取口令失败(断网)时, 行政公章的口令不能通过
		signets.performItemClick(null, 1, 1);
		int port = Global.port;
		// Port 1 with a reinitialised connector makes the next request fail, so the password
		// lookup cannot succeed.
		Global.port = 1;
		Connector.init();
		// Resetting clears the earlier identical toast, so the wait below sees a new one.
		ShadowToast.reset();
		((EditText) s.findViewById(R.id.signet_password)).setText("123456");
		s.findViewById(R.id.ok).performClick();
		waitFor(() -> " 密码不正确".equals(ShadowToast.getTextOfLatestToast()));
		// Restores the real port before the correct signet is chosen again.
		Global.port = port;
		Connector.init();
		signets.performItemClick(null, 0, 0);
		s.findViewById(R.id.ok).performClick();
		waitFor(s::isFinishing);
		// The result is stored in App.tmp as an entry that starts with the field number 16.
		waitFor(() -> app.tmp.contains("16;11;e10adc3949ba59abbe56e057f20f883e"));

		// 附件: 选文件后上传(253), 回传原名与保存名
		File file = new File(Environment.getExternalStorageDirectory(), "leave.txt");
		Files.write(file.toPath(), ATTACHMENT);
		Intent scan = intent(AttachmentFileScan.class).putExtra("nameStr", "attach").putExtra("displayType", 601)
				.putExtra("number", 17).putExtra("allowType", "doc,txt").putExtra("rejectType", "exe");
		AttachmentFileScan upload = start(AttachmentFileScan.class, scan);
		upload.findViewById(R.id.filescan).performClick();
		// Simulates the file picker returning with request code 2, a path and a size.
		shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivity(), 2,
				new Intent().putExtra("filePath", file.getPath()).putExtra("fileSize", file.length()));
		upload.findViewById(R.id.submit).performClick();
		waitFor(upload::isFinishing);
		// Field 17 shows the uploaded file's original name.
		waitFor(() -> "leave.txt".equals(et(a, 17).getText().toString()));

		a.findViewById(R.id.btn_submit).performClick();
		// Submitting now passes the required check and opens the next-step screen.
		completeIntent = nextStarted(a, UserWorkFlowApplyCompleteActivity.class);
		assertTrue(completeIntent.getStringExtra("nodes").contains("部门审批"));
	}

	/** 串行的两位审批人中选李娜, 发送 */
	@Test
	public void a4_chooseTransactorsAndSend() throws Exception {
		// The activity is kept only as a context for later service calls.
		Activity home = login("zhangwei");
		UserWorkFlowApplyCompleteActivity a = start(UserWorkFlowApplyCompleteActivity.class, completeIntent);
		ListView list = (ListView) a.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		Spinner sp = (Spinner) row.findViewById(R.id.transactor_spinner);
		// Two candidate transactors for the single next node.
		assertEquals(2, sp.getCount());
		// 选王芳后列表重绘: 要提交的仍是王芳, 不回到第一位; 再改选李娜
		sp.getOnItemSelectedListener().onItemSelected(sp, null, 1, 1);
		((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
		shadowOf(Looper.getMainLooper()).idle();
		// After the redraw the stored choice is still the second candidate, not reset to the
		// first.
		assertEquals("3_13_4", ((Map<?, ?>) list.getAdapter().getItem(0)).get("transactorId"));
		sp.getOnItemSelectedListener().onItemSelected(sp, null, 0, 0);
		a.findViewById(R.id.submit).performClick();
		waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		// Only the chosen approver sees the item; the applicant and the filing account do not.
		assertNull(pendingItem(home));
		assertNotNull(pendingItem(login("lina")));
		assertNull(pendingItem(login("wangfang")));
	}

	@Test
	public void a5_pendingList() throws Exception {
		Activity home = login("lina");
		UserWorkFlowPendingActivity a = start(UserWorkFlowPendingActivity.class, intent(UserWorkFlowPendingActivity.class));
		ListView list = a.getListView();
		waitFor(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("请假申请---张伟年假", ((TextView) row.findViewById(R.id.workflow_pending_item_title)).getText());
		assertEquals("张伟", ((TextView) row.findViewById(R.id.workflow_pending_item_applyUser)).getText());
		// With a page size of 1 the record count still reports the total, which is 1.
		assertEquals(1, new UserWorkFlowService(home).getWorkflowPendingList(1, 1, 0, 0).getRecordCount());
		list.performItemClick(row, 0, 0);
		Intent tab = nextStarted(a, UserWorkFlowTransactTab.class);
		// The tab gets step and node as strings, not ints.
		assertEquals("2", tab.getStringExtra("stepNum"));
		assertEquals("2", tab.getStringExtra("nodeId"));
	}

	/** 看表单(值, 印章图片), 自动接受工作, 全屏查看, 下载并打开附件 */
	@Test
	public void a6_readItem() throws Exception {
		login("lina");
		UserWorkFlowTransactInfoActivity a = start(UserWorkFlowTransactInfoActivity.class, transact("2", "2", "2"));
		WebView web = (WebView) a.findViewById(R.id.wevView_content);
		// The wait lasts until the signet image appears, which happens after the field values have
		// been filled.
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null
				&& shadowOf(web).getLastLoadDataWithBaseURL().data.contains("signet_11"));
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("年假五天"));
		assertTrue(html.contains("文秘组") && html.contains("书面") && html.contains("邮件"));
		// No template placeholder braces may be left in the rendered form.
		assertFalse(html.contains("{"));
		// 没填的选填项"时长"(天时分)为空
		assertTrue(html.contains("<td>时长</td><td></td>"));
		// The attachment link shows only once the attachment data has loaded.
		waitFor(() -> a.findViewById(R.id.workflow_transact_process_item_lookattachment).getVisibility() == View.VISIBLE);

		a.findViewById(R.id.img_form_detail).performClick();
		Intent detail = nextStarted(a, UserWorkFlowTransactFormDetailActivity.class);
		assertTrue(detail.getStringExtra("content").contains("年假五天"));

		a.findViewById(R.id.workflow_transact_process_item_lookattachment).performClick();
		Intent att = nextStarted(a, UserWorkFlowTransactAttachmentActivity.class);
		UserWorkFlowTransactAttachmentActivity b = start(UserWorkFlowTransactAttachmentActivity.class, att);
		ListView list = b.getListView();
		waitFor(() -> list.getAdapter().getCount() == 1);
		// Set again so an earlier change cannot make the download return the no-storage code.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		list.performItemClick(null, 0, 0);
		waitFor(() -> shadowOf(b).peekNextStartedActivity() != null);
		File got = new File(Environment.getExternalStorageDirectory(), "oadata/leave.txt");
		// The downloaded file must equal the uploaded bytes.
		assertEquals(new String(ATTACHMENT), new String(Files.readAllBytes(got.toPath())));
		// 已下载的附件再点也打开
		shadowOf(b).getNextStartedActivity();
		list.performItemClick(null, 0, 0);
		waitFor(() -> shadowOf(b).peekNextStartedActivity() != null);

		PageData progress = new UserWorkFlowService(a).getWorkflowProgressList(flowNum, 2047);
		// Row 1 has a receive time because opening the item accepted the work.
		assertFalse(((UserWorkflowProcessInformation) progress.getList().get(1))
				.getReceiverTime().isEmpty());
	}

	/** 打开抽屉办理, 下一步发给王芳(并行节点, 默认办理人) */
	@Test
	public void a7_transactAndSend() throws Exception {
		login("lina");
		UserWorkFlowTransactInfoActivity a = start(UserWorkFlowTransactInfoActivity.class, transact("2", "2", "2"));
		waitFor(() -> shadowOf((WebView) a.findViewById(R.id.wevView_content)).getLastLoadDataWithBaseURL() != null);
		SlidingDrawer drawer = (SlidingDrawer) a.findViewById(R.id.slidingDrawer);
		// Opening the drawer builds the transact form.
		drawer.open();
		ViewGroup content = (ViewGroup) a.findViewById(R.id.transact_content);
		waitFor(() -> content.getChildCount() == 1);
		// Closing and reopening must not add a second form.
		drawer.close();
		drawer.open();
		shadowOf(Looper.getMainLooper()).idle();
		// The real sleep covers drawer animation timing before the child count is checked again.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, content.getChildCount());
		et(a, 0).setText("同意");
		a.findViewById(R.id.btn_submit).performClick();
		Intent next = nextStarted(a, UserWorkFlowPendingCompleteActivity.class);
		assertTrue(next.getStringExtra("nodes").contains("办公室备案"));
		UserWorkFlowPendingCompleteActivity c = start(UserWorkFlowPendingCompleteActivity.class, next);
		waitFor(() -> ((ListView) c.findViewById(R.id.listView)).getAdapter().getCount() == 1);
		// Submits with the default transactor already selected.
		c.findViewById(R.id.submit).performClick();
		waitFor(() -> "办理成功".equals(ShadowToast.getTextOfLatestToast()));
		// The filing account now has the item pending.
		assertNotNull(pendingItem(login("wangfang")));
	}

	/** 检索流转中的流程, 打开后撤回王芳的环节 */
	@Test
	public void a8_searchAndWithdraw() throws Exception {
		Activity home = login("lina");
		UserWorkFlowSearchActivity s = start(UserWorkFlowSearchActivity.class, intent(UserWorkFlowSearchActivity.class));
		ListView list = s.getListView();
		waitFor(() -> list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		Intent tab = nextStarted(s, UserWorkFlowTransactTab.class);
		// Type 1 marks a workflow opened from search rather than from the pending list.
		assertEquals(1, tab.getIntExtra("type", 0));
		UserWorkFlowTransactInfoActivity a = start(UserWorkFlowTransactInfoActivity.class, transact("1", "9999", "9999"));
		waitFor(() -> shadowOf((WebView) a.findViewById(R.id.wevView_content)).getLastLoadDataWithBaseURL() != null);
		// The config button reveals the action buttons, including withdraw.
		a.findViewById(R.id.img_form_config).performClick();
		Button withdraw = (Button) a.findViewById(R.id.img_form_withdraw);
		assertEquals(View.VISIBLE, withdraw.getVisibility());
		withdraw.performClick();
		UserWorkFlowTransactWithDrawActivity w = start(UserWorkFlowTransactWithDrawActivity.class,
				nextStarted(a, UserWorkFlowTransactWithDrawActivity.class));
		ListView rows = (ListView) w.findViewById(R.id.listView);
		waitFor(() -> rows.getAdapter().getCount() == 1);
		((CheckBox) rows.getAdapter().getView(0, null, rows).findViewById(R.id.checkBox)).setChecked(true);
		// 重画(滚动)后仍显示所选
		assertTrue(((CheckBox) rows.getAdapter().getView(0, null, rows).findViewById(R.id.checkBox)).isChecked());
		w.findViewById(R.id.btn_ok).performClick();
		nextStarted(w, UserWorkFlowActivity.class);
		// After the withdrawal the approver has the item pending again and the filing account no
		// longer does.
		assertNotNull(pendingItem(home));
		assertNull(pendingItem(login("wangfang")));
	}

	/** 李娜再次发出; 王芳只把勾选的"部门审批"连同所填原因退回 */
	@Test
	public void a9_returnToChosenNode() throws Exception {
		Activity home = login("lina");
		UserWorkFlowService service = new UserWorkFlowService(home);
		// Service calls resend the step directly instead of going through screens; summit returns
		// the next nodes.
		List<com.selritia.oa.client.datamodel.userworkflow.Node> next = service.summit(flowNum, 2, 2, new ArrayList<>(
				Collections.singletonList(Map.<String, Object>of("displayType", "1", "key", "opinion", "value", "同意"))));
		assertEquals(1, next.size());
		assertEquals(1, service.summitNextStep(flowNum, 2, 2, new ArrayList<>(Collections.singletonList(
				new HashMap<>(Map.of("nodeId", "3", "flag", "1", "isChangeTransactor", "0", "transactorId", ""))))));
		Activity wang = login("wangfang");
		UserFlowItem item = pendingItem(wang);
		Intent intent = intent(UserWorkFlowTransactReturnActivity.class).putExtra("flowNumStr", flowNum)
				.putExtra("stepNum", item.getStepNum()).putExtra("nodeId", item.getNodeId());
		UserWorkFlowTransactReturnActivity r = start(UserWorkFlowTransactReturnActivity.class, intent);
		ListView list = (ListView) r.findViewById(R.id.listView);
		// Two earlier nodes can be returned to; the first is the application step.
		waitFor(() -> list.getAdapter().getCount() == 2);
		View first = list.getAdapter().getView(0, null, list);
		View second = list.getAdapter().getView(1, null, list);
		assertEquals("申请", ((CheckBox) first.findViewById(R.id.checkBox)).getText());
		((CheckBox) second.findViewById(R.id.checkBox)).setChecked(true);
		((EditText) second.findViewById(R.id.editText)).setText("请注明代理安排");
		// 重画(滚动)后仍显示所选与所填
		View redrawn = list.getAdapter().getView(1, null, list);
		// A freshly built row keeps the check, so the choice survives recycling.
		assertTrue(((CheckBox) redrawn.findViewById(R.id.checkBox)).isChecked());
		r.findViewById(R.id.btn_ok).performClick();
		nextStarted(r, UserWorkFlowActivity.class);
		// The return removes the item from the filing account's pending list.
		assertNull(pendingItem(wang));
		Activity lina = login("lina");
		// The approver's returned item carries transact type 2.
		assertEquals(2, pendingItem(lina).getTransactType());
		// The applicant does not get it, since only the checked node was returned.
		assertNull(pendingItem(login("zhangwei")));
	}

	/** 办理过程: 退回原因, 催办, 换人 */
	@Test
	public void b1_processUrgeAndChange() throws Exception {
		login("zhangwei");
		Intent intent = intent(UserWorkFlowTransactProcessActivity.class).putExtra("flowNumStr", flowNum).putExtra("workflowName", "请假申请");
		ActivityController<UserWorkFlowTransactProcessActivity> c = Robolectric.buildActivity(UserWorkFlowTransactProcessActivity.class, intent).setup();
		UserWorkFlowTransactProcessActivity a = c.get();
		ListView list = a.getListView();
		// Four process rows; the last holds the return reason and row 2 shows the returned state.
		waitFor(() -> list.getAdapter().getCount() == 4);
		View last = list.getAdapter().getView(3, null, list);
		assertEquals("请注明代理安排", ((TextView) last.findViewById(R.id.workflow_transact_process_comment)).getText());
		View returned = list.getAdapter().getView(2, null, list);
		assertEquals("办理状态:退回", ((TextView) returned.findViewById(R.id.workflow_transact_process_transactopinion)).getText());

		last.findViewById(R.id.workflow_transact_process_urge).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The idle delivers the confirm before the flag is read back.
		shadowOf(Looper.getMainLooper()).idle();
		PageData rows = new UserWorkFlowService(a).getWorkflowProgressList(flowNum, 2047);
		// Urging sets bit 4 in the last row's flag.
		assertEquals(4, ((UserWorkflowProcessInformation) rows.getList().get(3)).getFlag() & 4);

		last.findViewById(R.id.workflow_transact_process_change).performClick();
		View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.flow_NewTransactor).getRootView();
		User wang = new User();
		wang.setUserId(3);
		wang.setUserName("王芳");
		// Fakes a person chosen in the user selection screen by filling the shared static list.
		Variable.userList.clear();
		Variable.userList.add(wang);
		// Resuming makes the screen read the selection and clear the shared list.
		c.pause().resume();
		// 读过的选择已清空, 下一个选办理人的界面不会拿到它
		assertTrue(Variable.userList.isEmpty());
		// Confirms the change using the person read on resume.
		dialog.findViewById(R.id.btn_ok).performClick();
		// 换人后重新加载: 等加载框关闭
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("王芳", ((TextView) list.getAdapter().getView(3, null, list).findViewById(R.id.workflow_transact_process_transactor)).getText());
		// 再打开换人对话框, 不选人就确定: 提示办理人为空, 不再提交上次选的人
		list.getAdapter().getView(3, null, list).findViewById(R.id.workflow_transact_process_change).performClick();
		// Confirms with no new person selected.
		ShadowDialog.getLatestDialog().findViewById(R.id.flow_NewTransactor).getRootView().findViewById(R.id.btn_ok).performClick();
		assertEquals("办理人不能为空...", ShadowToast.getTextOfLatestToast());
		assertNotNull(pendingItem(login("wangfang")));
		// The changed transactor now has the item, and the previous one no longer does.
		assertNull(pendingItem(login("lina")));
	}

	/** 申请人作废一个流程(可按状态检索到), 删除另一个 */
	@Test
	public void b2_voidAndDelete() throws Exception {
		Activity home = login("zhangwei");
		UserWorkFlowService service = new UserWorkFlowService(home);
		// transact reads the static flowNum, so the main workflow number is saved and restored at
		// the end.
		String keep = flowNum;
		for (String action : new String[] { "void", "delete" }) {
			// Each pass makes a fresh workflow so voiding and deleting never touch the main one.
			flowNum = service.createWorkflow(2, 10, 2, 1).getWorkflowNum();
			UserWorkFlowTransactInfoActivity a = start(UserWorkFlowTransactInfoActivity.class, transact("1", "9999", "9999"));
			waitFor(() -> shadowOf((WebView) a.findViewById(R.id.wevView_content)).getLastLoadDataWithBaseURL() != null);
			a.findViewById(R.id.img_form_config).performClick();
			if (action.equals("void")) {
				a.findViewById(R.id.img_form_invalid).performClick();
				Dialog d = ShadowDialog.getLatestDialog();
				((EditText) d.findViewById(R.id.reason)).setText("行程取消");
				// The confirm reports the result through a toast right away.
				d.findViewById(R.id.album_confirm).performClick();
				assertEquals("该工作流已经作废...", ShadowToast.getTextOfLatestToast());
				UserWorkFlowSearchActivity search = start(UserWorkFlowSearchActivity.class, intent(UserWorkFlowSearchActivity.class));
				ListView list = search.getListView();
				waitFor(() -> list.getAdapter().getCount() == 1);
				Spinner state = (Spinner) search.findViewById(R.id.type_spinner);
				// Switching the state filter to index 2 must list only the voided workflow.
				state.getOnItemSelectedListener().onItemSelected(state, null, 2, 2);
				waitFor(() -> list.getAdapter().getCount() == 1 && flowNum.equals(((TextView) list.getAdapter()
						.getView(0, null, list).findViewById(R.id.workflow_search_more_item_fileNumStr)).getText().toString()));
				// 再换两次状态(月份下拉框已有监听): 每次只加载一次, 稍等后仍只有一行
				state.getOnItemSelectedListener().onItemSelected(state, null, 1, 1);
				// Each switch loads once; stale results from a previous switch must not be
				// appended.
				waitFor(() -> list.getAdapter().getCount() == 0);
				state.getOnItemSelectedListener().onItemSelected(state, null, 2, 2);
				waitFor(() -> list.getAdapter().getCount() == 1);
				long end = System.currentTimeMillis() + 500;
				// Waits through waitFor, not sleep, so the looper keeps delivering any extra
				// results.
				waitFor(() -> System.currentTimeMillis() > end);
				assertEquals(1, list.getAdapter().getCount());
				// 连着换两次状态(前一次的加载尚未回来): 两次的结果不叠加, 仍只有一行
				state.getOnItemSelectedListener().onItemSelected(state, null, 1, 1);
				// Two switches in a row, the first still loading, must still end with one row.
				state.getOnItemSelectedListener().onItemSelected(state, null, 2, 2);
				waitFor(() -> list.getAdapter().getCount() >= 1);
				long end2 = System.currentTimeMillis() + 500;
				waitFor(() -> System.currentTimeMillis() > end2);
				assertEquals(1, list.getAdapter().getCount());
			} else {
				a.findViewById(R.id.img_form_delete).performClick();
				((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				shadowOf(Looper.getMainLooper()).idle();
				assertEquals("该工作流删除成功...", ShadowToast.getTextOfLatestToast());
				// After deletion the workflow info call returns null.
				assertNull(service.getWorkflowInfo(flowNum, 63, 15));
			}
			// Both void and delete close the transact screen.
			assertTrue(a.isFinishing());
		}
		// Restores the main workflow number for later tests.
		flowNum = keep;
	}

	/** 串行节点发给两人时, 打开的人在对话框中接受工作, 另一人的待办撤去 */
	@Test
	public void c2_acceptWorkOfSeveral() throws Exception {
		UserWorkFlowService service = new UserWorkFlowService(login("zhangwei"));
		String keep = flowNum;
		flowNum = service.createWorkflow(1, 10, 2, 1).getWorkflowNum();
		service.summit(flowNum, 1, 1, new ArrayList<>(Collections.singletonList(
				Map.<String, Object>of("displayType", "1", "key", "title", "value", "外出"))));
		// Two transactors in one comma-separated field for a serial node.
		assertEquals(1, service.summitNextStep(flowNum, 1, 0, new ArrayList<>(Collections.singletonList(
				new HashMap<>(Map.of("nodeId", "2", "flag", "0", "isChangeTransactor", "0", "transactorId", "2_11_3,3_13_4"))))));
		// The filing account's item carries transact type 3 before anyone accepts it.
		assertEquals(3, pendingItem(login("wangfang")).getTransactType());
		login("lina");
		UserWorkFlowTransactInfoActivity a = start(UserWorkFlowTransactInfoActivity.class, transact("2", "2", "2"));
		// Opening the item shows the accept dialog on its own, after loading.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("提示", ((TextView) d.findViewById(R.id.dialog_title)).getText());
		d.findViewById(R.id.album_confirm).performClick();
		// Accepting removes the item from the other transactor's pending list.
		assertNull(pendingItem(login("wangfang")));
		assertNotNull(pendingItem(login("lina")));
		flowNum = keep;
	}

	/** 检索翻页: 停在末行几次, 按"更多"只取下一页 */
	@Test
	public void c3_searchMoreLoadsTheNextPage() throws Exception {
		UserWorkFlowService service = new UserWorkFlowService(login("zhangwei"));
		// The first of the two workflows created here; it should appear second.
		String older = service.createWorkflow(2, 10, 2, 1).getWorkflowNum();
		service.createWorkflow(2, 10, 2, 1);
		// A page size of 1 makes the first load show one row, so paging is visible.
		Global.pageSize = 1;
		try {
			UserWorkFlowSearchActivity s = start(UserWorkFlowSearchActivity.class, intent(UserWorkFlowSearchActivity.class));
			ListView list = s.getListView();
			waitFor(() -> list.getAdapter().getCount() == 1);
			// Measures and lays out the list so its last row counts as shown.
			list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
			list.layout(0, 0, 480, 2000);
			// Reporting idle twice at the end checks that repeated stops do not load extra pages.
			shadowOf(list).getOnScrollListener().onScrollStateChanged(list, 0);
			shadowOf(list).getOnScrollListener().onScrollStateChanged(list, 0);
			s.findViewById(R.id.bottom_tools_text).performClick();
			// Exactly two rows: "more" added only the next page.
			waitFor(() -> list.getAdapter().getCount() == 2);
			// The older workflow is second, so results come newest first.
			assertEquals(older, ((TextView) list.getAdapter().getView(1, null, list)
					.findViewById(R.id.workflow_search_more_item_fileNumStr)).getText().toString());
		} finally {
			// Reset in finally so later tests get the page size back even if this one fails.
			Global.pageSize = 20;
		}
	}
}
