/*
 * Plans and summaries screen with two modes, chosen by the "write" extra. Without the extra, it
 * shows a paged list filtered by two radio groups: plan or summary, and mine or shared with me.
 * With 0 or 1, it shows the plan_write layout and hands its form to PlanWrite or SummaryWrite. The
 * list reloads on every resume and on every filter change. getThread copies the filter values when
 * its thread is created, so a later change cannot alter a load already running. In write mode,
 * onRestart pushes the department and attachment selections back into the form.
 */
package com.selritia.oa.client.activity.plan;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.common.BaseActivity;
import com.selritia.oa.client.activity.common.TopBar;
import com.selritia.oa.client.activity.common.Variable;
import com.selritia.oa.client.config.Global;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.datamodel.plan.PlanSummary;
import com.selritia.oa.client.service.plan.PlanSummaryService;
import com.selritia.oa.client.util.Utils;
import com.selritia.oa.client.util.workflow.ActivityOperate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 计划/总结: 列表(我的、共享给我的); 带 extra "write"(0 计划, 1 总结)启动时承载写计划/写总结的表单
 */
public class PlanHomeActivity extends BaseActivity {

	private PlanSummaryService service = new PlanSummaryService();
	private PlanWrite planWrite;
	private SummaryWrite summaryWrite;
	/**
	 * 0 for plans, 1 for summaries; passed to the service as the type.
	 */
	private int planType = 0;
	/**
	 * 0 for the user's own items, 1 for items shared with the user.
	 */
	private int shareType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);
		// -1 when the extra is missing, which selects the list mode.
		int write = getIntent().getIntExtra("write", -1);
		setContentView(write == -1 ? R.layout.plan_home : R.layout.plan_write);
		new TopBar(this).bindData();
		View form = findViewById(R.id.plan_write_form);
		if (write == 0) {
			// A Handler created here is bound to the main thread's looper, so the form can post UI
			// work through it.
			planWrite = new PlanWrite(this, new Handler(), form);
		} else if (write == 1) {
			summaryWrite = new SummaryWrite(this, new Handler(), form);
		} else {
			initView();
		}
	}

	@Override
	protected void initView() {
		super.initView();
		adapter = new SimpleAdapter(this, list, android.R.layout.simple_list_item_2,
				new String[] { "title", "info" }, new int[] { android.R.id.text1, android.R.id.text2 });
		setListAdapter(adapter);
		((RadioGroup) findViewById(R.id.plan_rg_type)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any button other than the summary button means plans.
				planType = checkedId == R.id.plan_rb_summary ? 1 : 0;
				reload();
			}
		});
		((RadioGroup) findViewById(R.id.plan_rg_share)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				shareType = checkedId == R.id.plan_rb_shared ? 1 : 0;
				reload();
			}
		});
		View.OnClickListener writeListener = new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(activity, PlanHomeActivity.class);
				// Starts another instance of this activity in write mode: 1 for summary, 0 for
				// plan.
				intent.putExtra("write", v.getId() == R.id.plan_btn_write_summary ? 1 : 0);
				startActivity(intent);
			}
		};
		findViewById(R.id.plan_btn_write_plan).setOnClickListener(writeListener);
		findViewById(R.id.plan_btn_write_summary).setOnClickListener(writeListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only list mode reloads; this also does the first load, because onResume follows onCreate
		// and initData is never called here.
		if (planWrite == null && summaryWrite == null)
			reload();
	}

	/**
	 * 从部门或附件选择返回时显示所选
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (planWrite != null) {
			// The department field is updated only when something was picked; the attachments are
			// always refreshed.
			if (Variable.departmentList.size() > 0)
				planWrite.setDepValue();
			planWrite.setAttVaule();
		} else if (summaryWrite != null) {
			if (Variable.departmentList.size() > 0)
				summaryWrite.setDepValue();
			summaryWrite.setAttVaule();
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(this, PlanSummaryDetail.class);
		// The row position indexes pageData because the rows are appended in the same order as the
		// pages.
		intent.putExtra("id", ((PlanSummary) pageData.getList().get(position)).getId());
		startActivity(intent);
	}

	@Override
	protected Thread getThread() {
		// Copied into locals when the thread is created, so the thread uses the filters in force
		// at that moment.
		final int type = planType, share = shareType;
		return new Thread() {
			public void run() {
				// 已加载的数据与各行加上新的一页, 再到UI线程换入
				final PageData fetched = new PageData();
				fetched.addPageData(pageData);
				// Starts from a copy of the current rows and appends the new page; 20 loaded rows
				// plus a page of 10 gives 30.
				final List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>(list);
				PageData page = service.getList(Global.pageSize, pageNum, type, share, 0);
				if (page != null) {
					for (Object o : page.getList()) {
						PlanSummary item = (PlanSummary) o;
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("title", item.getTitle());
						map.put("info", item.getDepartment() + "  " + item.getShareState()
								+ (share == 1 ? "  " + item.getShareUserName() : ""));
						rows.add(map);
					}
				}
				// A null page adds no rows but is still passed to addPageData.
				fetched.addPageData(page);
				showRows(fetched, rows);
				Utils.dismissProgressDialog();
			}
		};
	}
}
