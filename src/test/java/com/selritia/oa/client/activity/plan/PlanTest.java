/*
 * Robolectric tests cover plan and summary screens against a stub server. PlanHomeActivity serves
 * as both the entry form, when the write extra is present (0 for plan, 1 for summary), and the
 * list of plans. PlanSummaryDetail shows one plan, downloads its attachments and toggles it
 * between active and disabled. The departments and files the pickers would return are put into the
 * static Variable lists, and onRestart is called so that the form picks them up. Most steps wait
 * on asynchronous loads with OaTestSupport.waitFor before asserting.
 */
package com.selritia.oa.client.activity.plan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.selritia.oa.client.OaTestSupport;
import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.common.Variable;

import oastub.OaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PlanTest {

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
	 * write 0 opens the plan form and 1 opens the summary form; the category spinner loads the
	 * matching categories.
	 */
	private PlanHomeActivity form(int write) {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), PlanHomeActivity.class);
		in.putExtra("write", write);
		return Robolectric.buildActivity(PlanHomeActivity.class, in).setup().get();
	}

	private String title(PlanHomeActivity home, int row) {
		// List items are maps, and the row's visible title is read from the "title" key.
		return ((Map<?, ?>) home.getListAdapter().getItem(row)).get("title").toString();
	}

	/** 发布计划: 类别来自计划类别, 部门、标题与附件; 出现在"我的"计划; 打开后下载附件, 停用 */
	@Test
	public void writePlanListOpenAndDisable() throws Exception {
		PlanHomeActivity write = form(0);
		Spinner types = write.findViewById(R.id.plan_type_sp);
		// The form waits until both plan categories have loaded before it is filled.
		OaTestSupport.waitFor(() -> types.getAdapter() != null && types.getAdapter().getCount() == 2);
		HashMap<String, String> dep = new HashMap<String, String>();
		dep.put("depId", "10");
		dep.put("depName", "办公室");
		// A department is recorded as a map with depId and depName, the shape the form reads from
		// Variable.departmentList.
		Variable.departmentList.add(dep);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "考核.txt");
		Files.write(file.toPath(), "年终考核".getBytes(StandardCharsets.UTF_8));
		Variable.fileArray[0] = file;
		Variable.fileNum = 1;
		// Calling onRestart makes the form show the department and attachment set above, as it
		// would after returning from the pickers.
		write.onRestart();
		((EditText) write.findViewById(R.id.plan_title)).setText("一月工作计划");
		write.findViewById(R.id.bt_activity).performClick();
		OaTestSupport.waitFor(write::isFinishing);

		// Without a write extra, the activity lists the current user's plans, where the new plan
		// must appear.
		PlanHomeActivity home = Robolectric.setupActivity(PlanHomeActivity.class);
		OaTestSupport.waitFor(() -> home.getListAdapter().getCount() == 1);
		assertEquals("一月工作计划", title(home, 0));
		shadowOf(home.getListView()).performItemClick(0);
		Intent open = shadowOf(home).getNextStartedActivity();

		PlanSummaryDetail detail = Robolectric.buildActivity(PlanSummaryDetail.class, open).setup().get();
		Button active = detail.findViewById(R.id.plan_summary_page_btn_active);
		// The button text is the action it offers: 禁用 while the plan is active and 启用 once it has
		// been disabled.
		OaTestSupport.waitFor(() -> "禁用".equals(active.getText().toString()));
		assertEquals("办公室", ((TextView) detail.findViewById(R.id.txt_plan_summary_page_department)).getText().toString());
		ListView attachments = detail.findViewById(android.R.id.list);
		shadowOf(attachments).performItemClick(0);
		OaTestSupport.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		// The downloaded file's path comes from the data of the activity started after the
		// attachment click.
		File got = new File(shadowOf(detail).getNextStartedActivity().getData().getPath());
		assertEquals("年终考核", new String(Files.readAllBytes(got.toPath()), StandardCharsets.UTF_8));
		active.performClick();
		OaTestSupport.waitFor(() -> "启用".equals(active.getText().toString()));
	}

	/** 总结表单取总结类别 */
	@Test
	public void summaryFormLoadsSummaryCategories() {
		PlanHomeActivity write = form(1);
		Spinner types = write.findViewById(R.id.plan_type_sp);
		OaTestSupport.waitFor(() -> types.getAdapter() != null && types.getAdapter().getCount() == 2);
		assertEquals("工作总结", types.getAdapter().getItem(0).toString());
	}

	/** 共享给我的: 别人的计划可看, 不能停用 */
	@Test
	public void sharedPlanCannotBeDisabledByMe() {
		PlanHomeActivity home = Robolectric.setupActivity(PlanHomeActivity.class);
		// The shared tab lists plans that other users shared with the current user.
		home.findViewById(R.id.plan_rb_shared).performClick();
		OaTestSupport.waitFor(() -> home.getListAdapter().getCount() == 1);
		assertEquals("十二月工作计划", title(home, 0));
		shadowOf(home.getListView()).performItemClick(0);
		PlanSummaryDetail detail = Robolectric.buildActivity(PlanSummaryDetail.class, shadowOf(home).getNextStartedActivity()).setup().get();
		Button active = detail.findViewById(R.id.plan_summary_page_btn_active);
		OaTestSupport.waitFor(() -> "禁用".equals(active.getText().toString()));
		active.performClick();
		// Disabling a plan that the current user does not own fails with this toast.
		OaTestSupport.waitFor(() -> "设置失败".equals(ShadowToast.getTextOfLatestToast()));
	}
}
