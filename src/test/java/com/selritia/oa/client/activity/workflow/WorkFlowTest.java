/*
 * Runs the office workflow from end to end as one ordered chain of steps. NAME_ASCENDING with the
 * j01–j10 prefixes fixes the order, and the static ids together with the shared stub carry each
 * step's results into the next. The applicant lists forms, creates an instance, fills it and
 * submits it to the receiver. The receiver sees it pending, reads it and passes it to HR approval.
 * The applicant then urges and changes the transactor. The later steps return, void and delete
 * instances, and finally search opens a voided one read-only. A test run on its own lacks the
 * state that earlier tests leave behind.
 */
package com.selritia.oa.client.activity.workflow;

import static com.selritia.oa.client.OaTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.Spinner;
import android.widget.TextView;

import com.selritia.oa.client.OaTestSupport;
import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.common.Variable;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.datamodel.user.User;
import com.selritia.oa.client.datamodel.workflow.FlowItem;
import com.selritia.oa.client.datamodel.workflow.WorkflowItem;
import com.selritia.oa.client.service.workflow.WorkFlowService;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 办公流程的各项工作, 依次进行: 申请人建立并提交的流程成为办理人的待办, 办理后流转到下一环节.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorkFlowTest {

	/** 申请人与办理人(stubs/data/core.json) */
	static final String APPLICANT = "wangfang", RECEIVER = "zhangwei", OTHER = "lina";
	/**
	 * These are the user ids of the receiver and the other user. They appear in expected form
	 * values such as "copy" = "1,2" and in the direct submit call.
	 */
	static final int RECEIVER_ID = 1, OTHER_ID = 2;

	/** 前面的工作留给后面的: 流程实例ID与申请人环节ID, 待办环节ID */
	static long instId, applyStepId, pendingStepId, pendingNodeId;

	static WorkFlowService service(Activity a) {
		// Each call makes a new service that uses the given activity as its context.
		return new WorkFlowService(a);
	}

	@Test
	public void j01ApplyListByType() {
		WfTestSupport.login(APPLICANT);
		WorkFlowApplyActivity a = Robolectric.buildActivity(WorkFlowApplyActivity.class).setup().get();
		ListView list = a.getListView();
		// All three forms are listed at first. The category at spinner position 2 narrows the list
		// to one form, whose flowId is the string "101".
		waitFor(() -> list.getAdapter().getCount() == 3);
		Spinner spinner = a.findViewById(R.id.workflow_apply_content_spinner);
		assertEquals("所有表单", spinner.getAdapter().getItem(0));
		assertEquals("人事管理", spinner.getAdapter().getItem(2));
		OaTestSupport.choose(spinner, 2);
		waitFor(() -> list.getAdapter().getCount() == 1);
		WfTestSupport.click(list, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(WorkFlowApplyCreateActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("101", next.getStringExtra("flowId"));
	}

	@Test
	public void j02CreateInstance() {
		WfTestSupport.login(APPLICANT);
		WorkFlowApplyCreateActivity a = create("固定资产采购", "103");
		a.findViewById(R.id.btn_create).performClick();
		// Form 103 cannot be created: a toast is shown and no screen is started.
		assertEquals("不好意思，该表单暂时无法创建", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());

		a = create("综合申请单", "102");
		((TextView) a.findViewById(R.id.workflow_title)).setText("采购申请");
		((Spinner) a.findViewById(R.id.workflow_priority_spinner)).setSelection(1);
		// Title and priority are set before create; the write screen's extras give the ids that
		// later tests reuse.
		a.findViewById(R.id.btn_create).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(WorkFlowApplyWriteActivity.class.getName(), next.getComponent().getClassName());
		instId = next.getLongExtra("workflowId", 0);
		applyStepId = next.getLongExtra("nodeId", 0);
		assertTrue(instId > 0 && applyStepId > 0);
	}

	private static WorkFlowApplyCreateActivity create(String name, String id) {
		Intent intent = new Intent().putExtra("flowName", name).putExtra("flowId", id);
		WorkFlowApplyCreateActivity a = Robolectric.buildActivity(WorkFlowApplyCreateActivity.class, intent).setup().get();
		Spinner jobs = a.findViewById(R.id.workflow_job_spinner);
		// The helper waits for the job spinner to fill before returning, so the create button has
		// a job to use.
		waitFor(() -> jobs.getAdapter() != null && jobs.getAdapter().getCount() > 0);
		return a;
	}

	@Test
	public void j03FillAndSaveForm() throws Exception {
		WfTestSupport.login(APPLICANT);
		WorkFlowApplyWriteActivity a = WfTestSupport.openForm(instId, applyStepId);
		WfTestSupport.fillValidForm(a);
		a.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> WfTestSupport.started(a, WorkFlowApplyCompleteActivity.class) != null);
		// The saved values are read back from the stub. For example, "period" is "08-30" from
		// spinner positions 8 and 30, and the file path gains an "upload/" prefix.
		Map<String, String> values = WfTestSupport.values(service(a).getWorkflowDetail(1, instId));
		assertEquals("采购电脑", values.get("reason"));
		assertEquals("2", values.get("kind"));
		assertEquals("1,3", values.get("goods"));
		assertEquals("甲组,丙组", values.get("join"));
		assertEquals(RECEIVER_ID + "," + OTHER_ID, values.get("copy"));
		assertEquals("10", values.get("dept"));
		assertEquals("1", values.get("unit"));
		assertEquals("2", values.get("job"));
		assertEquals("1", values.get("rank"));
		assertEquals("08-30", values.get("period"));
		assertTrue(values.get("file"), values.get("file").startsWith("upload/") && values.get("file").endsWith("/quote.txt"));
	}

	@Test
	public void j04ChooseReceiverAndSubmit() throws Exception {
		WfTestSupport.login(APPLICANT);
		// Variable.userList and Variable.file are static hand-offs that the complete screen reads.
		// Here they supply 张伟 as the chosen transactor and plan.txt as an extra attachment.
		Variable.userList.add(user(RECEIVER_ID, "张伟"));
		Variable.file = WfTestSupport.sdFile("plan.txt", "计划");
		Intent intent = new Intent().putExtra("nodeId", applyStepId);
		ActivityController<WorkFlowApplyCompleteActivity> c = Robolectric.buildActivity(WorkFlowApplyCompleteActivity.class, intent).setup();
		WorkFlowApplyCompleteActivity a = c.get();
		Spinner next = a.findViewById(R.id.workflow_nextnode_spinner);
		waitFor(() -> next.getAdapter().getCount() == 1);
		assertEquals("部门审批", next.getAdapter().getItem(0));
		assertEquals("张伟", ((TextView) a.findViewById(R.id.workflow_content_select)).getText().toString());
		// 重置后提交要求先选办理人; 再选一次即可提交
		a.findViewById(R.id.workflow_reset1).performClick();
		// Once the reset has cleared the chosen transactor, submit must fail with this toast.
		a.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> "提交失败，请选择办理人".equals(ShadowToast.getTextOfLatestToast()));
		Variable.userList.add(user(RECEIVER_ID, "张伟"));
		// The pause and resume cycle lets the screen see the re-added user before the second
		// submit.
		c.pause().resume();
		a.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(WorkFlowActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// A successful submit clears the static attachment, so it does not leak into a later
		// submit.
		assertNull(Variable.file);
	}

	@Test
	public void j05PendingForReceiver() {
		WfTestSupport.login(RECEIVER);
		WorkFlowPendingActivity a = Robolectric.buildActivity(WorkFlowPendingActivity.class).setup().get();
		ListView list = a.getListView();
		waitFor(() -> list.getAdapter().getCount() == 1);
		Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(0);
		assertEquals("采购申请", row.get("title"));
		assertEquals("普通", row.get("state"));
		// With a page size of 1, recordCount still reports the single pending item.
		assertEquals(1, service(a).getWorkflowPendingList(1, 1, 0).getRecordCount());
		WfTestSupport.click(list, 0);
		Intent tab = shadowOf(a).getNextStartedActivity();
		assertEquals(WorkFlowTransactTab.class.getName(), tab.getComponent().getClassName());
		assertEquals(2, tab.getIntExtra("type", 0));
		// flowId and nodeId arrive as string extras; they are parsed and kept for j06 and j07.
		pendingStepId = Long.parseLong(tab.getStringExtra("flowId"));
		pendingNodeId = Long.parseLong(tab.getStringExtra("nodeId"));
		Robolectric.buildActivity(WorkFlowTransactTab.class, tab).setup();
	}

	@Test
	public void j06ReadFormAndAttachment() throws Exception {
		WfTestSupport.login(RECEIVER);
		WorkFlowTransactInfoActivity a = WfTestSupport.openInfo(pendingStepId, pendingNodeId, 2);
		String html = WfTestSupport.html(a);
		// The form's HTML must contain the filled value and no leftover {reason} placeholder.
		assertTrue(html, html.contains("采购电脑") && html.contains("<h3>综合申请单</h3>") && !html.contains("{reason}"));
		View look = a.findViewById(R.id.workflow_transact_process_item_lookattachment);
		waitFor(() -> look.getVisibility() == View.VISIBLE);
		a.findViewById(R.id.img_form_detail).performClick();
		assertEquals(WorkFlowTransactFormDetailActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		look.performClick();
		Intent att = shadowOf(a).getNextStartedActivity();
		WorkFlowTransactAttachmentActivity b = Robolectric.buildActivity(WorkFlowTransactAttachmentActivity.class, att).setup().get();
		ListView list = b.getListView();
		waitFor(() -> list.getAdapter().getCount() == 2);
		// The two attachments are quote.txt from the form and plan.txt from submit. The row for
		// plan.txt is found by name because their order is not fixed.
		int plan = "plan.txt".equals(((Map<?, ?>) list.getAdapter().getItem(0)).get("personName")) ? 0 : 1;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The local copy is deleted so that the first click has to download the file.
		new File(Environment.getExternalStorageDirectory(), "selritia/plan.txt").delete();
		WfTestSupport.click(list, plan);
		waitFor(() -> shadowOf(b).peekNextStartedActivity() != null);
		assertEquals(Intent.ACTION_VIEW, shadowOf(b).getNextStartedActivity().getAction());
		// The download lands under selritia/ on storage with the text written in j04.
		assertEquals("计划", new String(java.nio.file.Files.readAllBytes(
				new File(Environment.getExternalStorageDirectory(), "selritia/plan.txt").toPath()), "UTF-8"));
		// 已下载的附件再点也打开
		WfTestSupport.click(list, plan);
		waitFor(() -> shadowOf(b).peekNextStartedActivity() != null);
	}

	@Test
	public void j07TransactToNextNode() {
		WfTestSupport.login(RECEIVER);
		WorkFlowTransactInfoActivity a = WfTestSupport.openInfo(pendingStepId, pendingNodeId, 2);
		SlidingDrawer drawer = a.findViewById(R.id.slidingDrawer);
		// The action drawer is shown because the item was opened as pending (type 2).
		assertEquals(View.VISIBLE, drawer.getVisibility());
		drawer.open();
		waitFor(() -> a.findViewById(R.id.flow_transactor_spinner) != null);
		Spinner transactors = a.findViewById(R.id.flow_transactor_spinner);
		waitFor(() -> transactors.getAdapter().getCount() > 0);
		// 下一环节改为人事审批(按岗位办理), 办理人随之重取
		a.findViewById(R.id.flow_nextnode_btn).performClick();
		waitFor(() -> ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView() != null);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(0);
		TextView node = a.findViewById(R.id.flow_nextnode_textView);
		waitFor(() -> "人事审批".equals(node.getText().toString()));
		// Changing the node to 人事审批 reloads the transactors, leaving only 李娜.
		waitFor(() -> transactors.getAdapter().getCount() == 1 && "李娜".equals(transactors.getAdapter().getItem(0)));
		((TextView) a.findViewById(R.id.flow_transact_opinion_edit)).setText("请尽快采购");
		a.findViewById(R.id.flow_content_ok_first).performClick();
		waitFor(a::isFinishing);
		PageData opinions = service(a).getWorkflowProgressListForm(2, pendingStepId);
		// Entry 1 is the receiver's step, and "同意 " is prepended to the typed opinion.
		assertEquals("同意 请尽快采购", ((Map<?, ?>) opinions.getList().get(1)).get("comment"));
	}

	@Test
	public void j08ProcessUrgeAndChange() {
		WfTestSupport.login(APPLICANT);
		Intent intent = new Intent().putExtra("flowId", instId).putExtra("type", 1).putExtra("title", "采购申请");
		ActivityController<WorkFlowTransactProcessActivity> c = Robolectric.buildActivity(WorkFlowTransactProcessActivity.class, intent).setup();
		WorkFlowTransactProcessActivity a = c.get();
		ListView list = a.getListView();
		// The three rows are apply, department approval and the open HR step; only row 2 offers
		// urge and change.
		waitFor(() -> list.getAdapter().getCount() == 3);
		View open = WfTestSupport.row(list, 2);
		assertEquals("人事审批", ((TextView) open.findViewById(R.id.workflow_transact_process_node)).getText().toString());
		assertEquals("同意 请尽快采购", ((TextView) WfTestSupport.row(list, 1).findViewById(R.id.workflow_transact_process_comment)).getText().toString());
		assertEquals(View.GONE, WfTestSupport.row(list, 0).findViewById(R.id.workflow_transact_process_transactopinion_layout).getVisibility());

		open.findViewById(R.id.workflow_transact_process_urge).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		WfTestSupport.login(OTHER);
		// After the urge, the pending item of the current HR transactor (李娜) switches to state 1.
		waitFor(() -> WfTestSupport.firstPending(a).getState() == 1);

		WfTestSupport.login(APPLICANT);
		open.findViewById(R.id.workflow_transact_process_change).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		Variable.userList.add(user(RECEIVER_ID, "张伟"));
		c.pause().resume();
		// The dialog is confirmed only after the pause and resume have made the re-added user
		// visible. Row 2's transactor then becomes 张伟.
		dialog.findViewById(R.id.btn_ok).performClick();
		waitFor(() -> list.getAdapter().getCount() > 2
				&& "张伟".equals(((Map<?, ?>) list.getAdapter().getItem(2)).get("transactor")));
		// The list is cleared so the added user does not reach later tests.
		Variable.userList.clear();
	}

	/** 退回上一级、退回申请人、作废与删除 */
	@Test
	public void j09ReturnVoidDelete() {
		WfTestSupport.login(RECEIVER);
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		FlowItem item = WfTestSupport.firstPending(a);
		// After the change in j08, the receiver holds the HR step.
		assertEquals("人事审批", item.getTransactNodeName());
		// Action 1 returns the item to department approval; action 2 then sends it back to the
		// applicant, leaving the receiver with no pending items.
		WfTestSupport.act(item, 1, "材料不全");
		item = WfTestSupport.firstPending(a);
		assertEquals("部门审批", item.getTransactNodeName());
		WfTestSupport.act(item, 2, "请重新申请");
		assertEquals(0, service(a).getWorkflowPendingList(10, 1, 0).getRecordCount());

		WfTestSupport.login(APPLICANT);
		item = WfTestSupport.firstPending(a);
		assertEquals("申请", item.getTransactNodeName());
		int pending = service(a).getWorkflowPendingList(10, 1, 0).getRecordCount();
		// Voiding removes exactly one item from the applicant's pending count and sets the
		// instance's state to 2.
		WfTestSupport.act(item, 3, "不再需要");
		assertEquals(pending - 1, service(a).getWorkflowPendingList(10, 1, 0).getRecordCount());
		assertEquals(2, WfTestSupport.search(a, instId).getState());

		WorkFlowService s = service(a);
		// A second instance, of form 101, is created, saved and submitted through the service
		// alone. This gives the receiver something to delete without touching instId.
		WorkflowItem other = s.createWorkflow(101, 1, 1, 0, "请假");
		ArrayList<Map<String, Object>> form = new ArrayList<Map<String, Object>>();
		for (String[] kv : new String[][] { { "reason", "病假" }, { "days", "2" }, { "start", "2026-1-5" } }) {
			Map<String, Object> pair = new HashMap<String, Object>();
			pair.put("key", kv[0]);
			pair.put("value", kv[1]);
			form.add(pair);
		}
		assertEquals(1, s.saveWorkflowDataCustom(1, other.getWorkflowId(), form));
		assertEquals(1, s.summit(other.getNodeId(), 0, "", 1012, RECEIVER_ID + ""));
		WfTestSupport.login(RECEIVER);
		WfTestSupport.act(WfTestSupport.firstPending(a), 4, "");
		WfTestSupport.login(APPLICANT);
		// Once deleted, the instance no longer appears in the applicant's search results.
		assertNull(WfTestSupport.search(a, other.getWorkflowId()));
	}

	@Test
	public void j10SearchOpensReadOnly() {
		WfTestSupport.login(APPLICANT);
		WorkFlowSearchActivity a = Robolectric.buildActivity(WorkFlowSearchActivity.class).setup().get();
		ListView list = a.getListView();
		waitFor(() -> list.getAdapter().getCount() > 0);
		View row = WfTestSupport.row(list, 0);
		assertEquals("采购申请", ((TextView) row.findViewById(R.id.workflow_search_more_item_title)).getText().toString());
		// The state reads 作废 because of the voiding in j09.
		assertEquals("作废", ((TextView) row.findViewById(R.id.workflow_search_more_item_state)).getText().toString());
		WfTestSupport.click(list, 0);
		Intent tab = shadowOf(a).getNextStartedActivity();
		assertEquals(1, tab.getIntExtra("type", 0));
		// Search rows pass nodeId "9999", and the screen opened with it and type 1 hides the
		// action drawer.
		assertEquals("9999", tab.getStringExtra("nodeId"));
		WorkFlowTransactInfoActivity info = WfTestSupport.openInfo(Long.parseLong(tab.getStringExtra("flowId")), 9999, 1);
		assertTrue(WfTestSupport.html(info).contains("采购电脑"));
		assertEquals(View.GONE, info.findViewById(R.id.slidingDrawer).getVisibility());
	}

	static User user(int id, String name) {
		// Only the id and name are set, which is all the transactor hand-off in these tests reads.
		User u = new User();
		u.setUserId(id);
		u.setUserName(name);
		return u;
	}
}
