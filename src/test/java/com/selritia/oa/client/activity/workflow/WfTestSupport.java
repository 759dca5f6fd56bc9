/*
 * Shared steps for the workflow tests. They log in against one OaServer stub, open the
 * form-writing and info screens with the extras those screens read, drive form rows by their
 * position, and read results back through Robolectric shadows and WorkFlowService. The form
 * helpers address rows of R.id.linearLayout by index, so they depend on the row order of the
 * combined form; fillValidForm chains type, pick, sysPick and the FileScan picker to fill it. The
 * stub is held in a static field, so each test sees whatever earlier tests left in it.
 */
package com.selritia.oa.client.activity.workflow;

import static com.selritia.oa.client.OaTestSupport.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selritia.oa.client.OaTestSupport;
import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.user.UnitDepActivity;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.datamodel.workflow.FlowItem;
import com.selritia.oa.client.datamodel.workflow.WorkflowItem;
import com.selritia.oa.client.service.workflow.WorkFlowService;
import com.selritia.oa.client.util.workflow.FileScan;
import com.selritia.oa.client.util.workflow.SysDataList;

import oastub.OaServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** 办公流程测试的共用操作 */
class WfTestSupport {

	/** 各测试共用一个替身, 前面的工作留给后面 */
	static OaServer server;

	/** 以种子用户登录(口令见 OaTestSupport) */
	static void login(String account) {
		// The stub starts only on the first call. Later logins reuse it, so instances created by
		// earlier tests are still there.
		try {
			if (server == null)
				server = OaTestSupport.start();
			// The account is used as the assertion message, so a failure names the seed user that
			// could not log in.
			assertTrue(account, OaTestSupport.login(account, OaTestSupport.PASSWORD).isLoginState());
		} catch (Exception e) {
			// Checked exceptions from start or login become an AssertionError, so callers need no
			// throws clause and the test still fails.
			throw new AssertionError(e);
		}
	}


	static View row(ListView list, int position) {
		// Asks the adapter for a new row view, passing no recycled view. The result reflects the
		// adapter's current data rather than what is laid out on screen.
		return list.getAdapter().getView(position, null, list);
	}

	static void click(ListView list, int position) {
		shadowOf(list).performItemClick(position);
	}

	static Intent started(Activity a, Class<?> type) {
		// peek leaves the intent queued, so a later getNextStartedActivity still returns it. The
		// result is null when nothing was started or when the next intent targets another class.
		Intent i = shadowOf(a).peekNextStartedActivity();
		return i != null && type.getName().equals(i.getComponent().getClassName()) ? i : null;
	}

	static File sdFile(String name, String text) throws Exception {
		// The file goes into Robolectric's external storage directory and replaces any file of the
		// same name. The text is written as UTF-8 so later reads decode the same characters.
		File f = new File(Environment.getExternalStorageDirectory(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(text.getBytes("UTF-8"));
		}
		return f;
	}

	static Map<String, String> values(PageData data) {
		Map<String, String> map = new HashMap<String, String>();
		// Each list entry must be a map holding String "key" and "value". If a key appears twice,
		// the later value wins.
		for (Object o : data.getList())
			map.put((String) ((Map<?, ?>) o).get("key"), (String) ((Map<?, ?>) o).get("value"));
		return map;
	}

	static WorkFlowApplyWriteActivity openForm(long instId, long stepId) {
		Intent intent = new Intent().putExtra("workflowId", instId).putExtra("nodeId", stepId);
		WorkFlowApplyWriteActivity a = Robolectric.buildActivity(WorkFlowApplyWriteActivity.class, intent).setup().get();
		// Form rows are added only after loading, so the helper waits until the container exists
		// and has at least one child.
		waitFor(() -> a.findViewById(R.id.linearLayout) != null
				&& ((ViewGroup) a.findViewById(R.id.linearLayout)).getChildCount() > 0);
		return a;
	}

	/** 表单第 i 行 */
	static View field(Activity a, int i) {
		return ((LinearLayout) a.findViewById(R.id.linearLayout)).getChildAt(i);
	}

	static EditText text(Activity a, int i) {
		// The input of every form row carries the id R.id.et.
		return (EditText) field(a, i).findViewById(R.id.et);
	}

	/** 输入后失去焦点(触发格式与范围检查) */
	static void type(Activity a, int i, String value) {
		EditText et = text(a, i);
		et.setText(value);
		// The focus listener is called by hand with hasFocus false, because setText alone does not
		// run the on-leave check. A row with no listener just keeps the text.
		if (et.getOnFocusChangeListener() != null)
			et.getOnFocusChangeListener().onFocusChange(et, false);
	}

	static String slot(Activity a, int i) {
		// The tests read "null_error" here for an empty or rejected row, and the accepted text
		// otherwise.
		return ((com.selritia.oa.client.config.App) a.getApplication()).dataCollect[i];
	}

	static <T extends View> T find(View root, Class<T> type, String text) {
		// This is a depth-first search that returns the first match. type must be TextView or a
		// subclass, otherwise the cast to TextView fails.
		if (type.isInstance(root) && text.equals(((TextView) root).getText().toString()))
			return type.cast(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T t = find(((ViewGroup) root).getChildAt(i), type, text);
				if (t != null)
					return t;
			}
		return null;
	}

	/** 列表对话框中点选各项再确定 */
	static void pick(Activity a, int i, int... items) {
		text(a, i).performClick();
		// Clicking the row's field opens a list dialog, and the newest dialog is taken as that
		// one.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		for (int item : items)
			shadowOf(dialog).clickOnItem(item);
		// The positive button is pressed only while the dialog is still showing, so a dialog that
		// closed on the item click is left alone.
		if (dialog.isShowing())
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** 在表单项打开的选择界面(SysDataList, 部门为 UnitDepActivity)中点选各项后确定 */
	static void sysPick(Activity a, int i, String... names) {
		text(a, i).performClick();
		// This consumes the intent the field started. Its target class decides whether the
		// department picker or SysDataList handles it.
		Intent intent = shadowOf(a).getNextStartedActivity();
		boolean dep = UnitDepActivity.class.getName().equals(intent.getComponent().getClassName());
		Class<? extends Activity> type = dep ? UnitDepActivity.class : SysDataList.class;
		Activity picker = Robolectric.buildActivity(type, intent).setup().get();
		// UnitDepActivity is a ListActivity, while SysDataList holds its list under R.id.list.
		ListView list = dep ? ((ListActivity) picker).getListView() : (ListView) picker.findViewById(R.id.list);
		// The rows load after setup, so the helper waits for at least one row before matching
		// names.
		waitFor(() -> list.getAdapter().getCount() > 0);
		// Departments match on "depName" and other pickers on "name". Every matching row is
		// clicked, and a name with no match clicks nothing.
		for (String name : names)
			for (int p = 0; p < list.getAdapter().getCount(); p++)
				if (name.equals(((Map<?, ?>) list.getAdapter().getItem(p)).get(dep ? "depName" : "name")))
					click(list, p);
		picker.findViewById(dep ? R.id.unit_dep_summit : R.id.user_select_summit).performClick();
		// Running the main looper's pending work lets the picked values reach the form before the
		// next row is filled.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 综合申请单: 每种显示类型各填一个合格的值(各行顺序见 stubs/data/workflow.json) */
	static void fillValidForm(Activity a) throws Exception {
		// Only rows 0 to 11 take typed text. For example, row 2 gets the integer 3, row 3 the
		// float 12.5 and row 4 the in-range 80; rows 12 and 14 are left untouched.
		type(a, 0, "采购电脑");
		type(a, 1, "cg01");
		type(a, 2, "3");
		type(a, 3, "12.5");
		type(a, 4, "80");
		type(a, 5, "http://oa.example.com");
		type(a, 6, "oa@example.com");
		type(a, 7, "oa.example.com");
		type(a, 8, "三台");
		type(a, 9, "2026-1-5  9:30");
		type(a, 10, "2026-1-5");
		type(a, 11, "2026-1");
		((Spinner) field(a, 13).findViewById(R.id.sp1)).setSelection(8);
		((Spinner) field(a, 13).findViewById(R.id.sp2)).setSelection(30);
		// Checkboxes are found by their label. j03FillAndSaveForm later reads back the goods
		// chosen in row 16 as "1,3".
		find(field(a, 15), CompoundButton.class, "培训").performClick();
		find(field(a, 15), CompoundButton.class, "差旅").performClick();
		find(field(a, 16), CompoundButton.class, "电脑").performClick();
		find(field(a, 16), CompoundButton.class, "投影仪").performClick();
		// Row 17 gets one item; row 18 gets items 0 and 2, read back later as "甲组,丙组".
		pick(a, 17, 1);
		pick(a, 18, 0, 2);
		sysPick(a, 19, "张伟");
		sysPick(a, 20, "张伟", "李娜");
		sysPick(a, 21, "办公室");
		sysPick(a, 22, "示范市教育局");
		sysPick(a, 23, "主任");
		sysPick(a, 24, "处级");
		// 附件: 在 FileScan 中点选 SD 卡上的文件
		sdFile("quote.txt", "报价单");
		// The file must exist on storage before row 25 opens FileScan, or the list would not
		// contain it.
		text(a, 25).performClick();
		Intent scan = shadowOf(a).getNextStartedActivity();
		FileScan fs = Robolectric.buildActivity(FileScan.class, scan).setup().get();
		ListView files = fs.getListView();
		// Every row named quote.txt is clicked; the looper is then run so the choice reaches the
		// form.
		for (int i = 0; i < files.getAdapter().getCount(); i++)
			if ("quote.txt".equals(((Map<?, ?>) files.getAdapter().getItem(i)).get("name")))
				click(files, i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 以 WorkFlowTransactTab 转给内容页的参数打开 */
	static WorkFlowTransactInfoActivity openInfo(long flowId, long nodeId, int type) {
		// title is fixed to 采购申请 and formType to "available"; type picks how the screen opens, and
		// the tests use 2 for a pending item and 1 for read-only.
		Intent intent = new Intent().putExtra("flowId", flowId).putExtra("type", type).putExtra("title", "采购申请")
				.putExtra("nodeId", nodeId).putExtra("formType", "available");
		WorkFlowTransactInfoActivity a = Robolectric.buildActivity(WorkFlowTransactInfoActivity.class, intent).setup().get();
		// The screen counts as loaded once its WebView has received content through
		// loadDataWithBaseURL.
		waitFor(() -> html(a) != null);
		return a;
	}

	static String html(Activity a) {
		ShadowWebView.LoadDataWithBaseURL load = shadowOf((android.webkit.WebView) a.findViewById(R.id.wevView_content))
				.getLastLoadDataWithBaseURL();
		// This is null until the first load, which is what the wait in openInfo relies on.
		return load == null ? null : load.data;
	}

	static FlowItem firstPending(Activity a) {
		PageData pending = new WorkFlowService(a).getWorkflowPendingList(10, 1, 1023);
		// Only page 1, with 10 entries, is read. The result is the first pending item, or null
		// when there is none.
		return pending.getList().isEmpty() ? null : (FlowItem) pending.getList().get(0);
	}

	static FlowItem search(Activity a, long instId) {
		// Only the first page of up to 100 search results is scanned. An instance beyond it, or a
		// deleted one, gives null.
		for (Object o : new WorkFlowService(a).getWorkflowSearchList(100, 1).getList())
			if (((FlowItem) o).getFlowId() == instId)
				return (FlowItem) o;
		return null;
	}

	/** 在办理抽屉中选操作(1 退回上一级, 2 退回申请人, 3 作废, 4 删除), 填说明后确定 */
	static void act(FlowItem item, int action, String explain) {
		// The item is opened as pending (type 2), since the drawer's actions are only used there.
		WorkFlowTransactInfoActivity a = openInfo(item.getFlowId(), item.getNodeId(), 2);
		((android.widget.SlidingDrawer) a.findViewById(R.id.slidingDrawer)).open();
		Spinner spinner = a.findViewById(R.id.flow_action);
		// The action spinner is filled after the drawer opens. The index follows the numbering in
		// the javadoc above, for example 3 for void.
		waitFor(() -> spinner.getAdapter() != null);
		spinner.setSelection(action);
		waitFor(() -> a.findViewById(R.id.flow_explain) != null);
		((TextView) a.findViewById(R.id.flow_explain)).setText(explain);
		a.findViewById(R.id.flow_content_ok_second).performClick();
		// The screen finishes after the confirmed action, so waiting for that means the stub has
		// received the request.
		waitFor(a::isFinishing);
	}
}
