/*
 * Lists the user's schedules page by page, built on BaseActivity's list, page data and loading
 * hooks. onResume calls reload. The thread from getThread fetches one page through
 * ScheduleService, appends it to copies of the loaded data and rows, and hands both to showRows.
 * Tapping a row opens ScheduleContentActivity for that schedule.
 */
package com.selritia.oa.client.activity.schedule;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.common.BaseActivity;
import com.selritia.oa.client.config.Global;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.datamodel.schedule.Schedule;
import com.selritia.oa.client.service.schedule.ScheduleService;
import com.selritia.oa.client.util.Utils;
import com.selritia.oa.client.util.workflow.ActivityOperate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 日程列表
 */
public class Schedule4ListActivity extends BaseActivity {

	private ScheduleService service;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);
		setContentView(R.layout.schedule_list);
		activity = this;
		service = new ScheduleService(this);
		initView();
	}

	@Override
	protected void initView() {
		super.initView();
		// Each row map feeds "theme" to text1 and "time" to text2 of the system two-line layout.
		adapter = new SimpleAdapter(this, list, android.R.layout.simple_list_item_2,
				new String[] { "theme", "time" }, new int[] { android.R.id.text1, android.R.id.text2 });
		setListAdapter(adapter);
	}

	/**
	 * 每次显示(含新增标签页返回)时从第一页重新加载
	 */
	@Override
	protected void onResume() {
		super.onResume();
		reload();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Row positions index pageData's list directly; this holds because getThread appends rows
		// and page entries in the same order.
		Schedule schedule = (Schedule) pageData.getList().get(position);
		Intent intent = new Intent(this, ScheduleContentActivity.class);
		intent.putExtra("sc_id", schedule.getId());
		intent.putExtra("position", position);
		startActivityForResult(intent, 1);
	}

	@Override
	protected Thread getThread() {
		return new Thread() {
			public void run() {
				// 已加载的数据与各行加上新的一页, 再到UI线程换入
				final PageData fetched = new PageData();
				fetched.addPageData(pageData);
				// The thread works on copies, so the lists behind the adapter are not modified
				// from this background thread.
				final List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>(list);
				PageData page = service.getScheduleList(Global.pageSize, pageNum);
				if (page != null) {
					for (Object o : page.getList()) {
						Schedule schedule = (Schedule) o;
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("theme", schedule.getTheme());
						// The second line shows the start time, a spaced hyphen, then the end
						// time.
						map.put("time", schedule.getStartTime() + " - " + schedule.getEndTime());
						rows.add(map);
					}
				}
				fetched.addPageData(page);
				showRows(fetched, rows);
				Utils.dismissProgressDialog();
			}
		};
	}
}
