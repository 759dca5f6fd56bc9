/*
 * Shows a paged list of dispatches for monitoring, binding six text fields per row through a
 * SimpleAdapter over list. initData opens a progress dialog and starts an UpdateThread.
 * ScrollListener starts another one, with pageNum raised, when scrolling stops on the last row and
 * fewer entries are loaded than the record count. Each UpdateThread merges the current pageData
 * with the fetched page into a new PageData, rebuilds the row maps from it, and swaps both in on
 * the UI thread. UpdateHandler then notifies the adapter, and clicks index into pageData, so its
 * list and list must keep the same order.
 */
package com.selritia.oa.client.activity.dispatch;

import android.app.Activity;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.common.TopBar;
import com.selritia.oa.client.config.Global;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.datamodel.dispatch.Dispatch;
import com.selritia.oa.client.service.dispatch.DispatchService;
import com.selritia.oa.client.util.workflow.ActivityOperate;

import java.util.ArrayList;
import java.util.HashMap;

public class DispatchMonitorActivity extends ListActivity {
	/**
	 * activity aliases this so inner classes can pass it as a Context, and service is built from
	 * it during field initialisation.
	 */
	private Activity activity = this;
	DispatchService service = new DispatchService(activity);
	/** 数据源 */
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	SimpleAdapter adapter;// 适配器
	UpdateHandler handler = new UpdateHandler();
	/**
	 * The page number the next UpdateThread requests; only ScrollListener increments it.
	 */
	int pageNum = Global.pageNum;
	/**
	 * Holds every Dispatch loaded so far plus the record count; the UI thread replaces it whole
	 * after each load.
	 */
	PageData pageData = new PageData();
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the window feature request fails.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);
		
		setContentView(R.layout.dispatch_monitor);
		TopBar topBar = new TopBar(this);
		topBar.bindData();

		initView();
		initData();
	}

	private void initView() {
		// Keys map to view ids by position: applicant goes to text1, dispatch_people to text2, and
		// so on until state goes to text6.
		adapter = new SimpleAdapter(this, list,
				R.layout.dispatch_monitor_item, new String[] { "applicant",
						"dispatch_people", "apply_time", "end_time", "name","state" }, new int[] {
						R.id.dispatch_monitor_item_text1,
						R.id.dispatch_monitor_item_text2,
						R.id.dispatch_monitor_item_text3,
						R.id.dispatch_monitor_item_text4,
						R.id.dispatch_monitor_item_text5,
						R.id.dispatch_monitor_item_text6 });
		setListAdapter(adapter);
		ListView lv = getListView();
		lv.setOnScrollListener(new ScrollListener());
	}

	private void initData() {
		progressDialog = ProgressDialog.show(activity, "请稍候", "数据加载中...");
		// 开启线程去加载数据
		UpdateThread updateThread = new UpdateThread();
		updateThread.start();
	}

	/** 列表点击事件 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent();
		// 根据position获得相应对象
		Dispatch dispatch = (Dispatch) pageData.getList().get(position);
		intent.putExtra("dispatch", dispatch);
		intent.setClass(activity, DispatchTransactSearchTab.class);
		startActivity(intent);
	}

	/** 监听列表滑动到底部事件 */
	class ScrollListener implements AbsListView.OnScrollListener {
		// 滑动时调用
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

		// 滑动状态改变时调用
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			// 当不滚动时
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// Stops paging once everything is loaded: 20 loaded of 45 fetches more, while 45
				// of 45 does nothing.
				if (pageData.getList().size() < pageData.getRecordCount()) {
					// The last visible position equals count minus one only when the final row is
					// on screen.
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						progressDialog = ProgressDialog.show(activity, "请稍候",
								"数据加载中...");
						// Incremented before the thread starts, so run reads the new page number.
						pageNum++;
						// 当滑到底部时，下拉加载更多
						UpdateThread updateThread = new UpdateThread();
						updateThread.start();						
					}
				}
				break;
			}
		}
	}

	class UpdateHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// The message is not read; any message triggers a refresh.
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 定义线程去获取更新数据
	 */
	class UpdateThread extends Thread {
		public UpdateThread() {
		}

		@Override
		public void run() {
			final PageData fetched = new PageData();
			// The current pageData is copied first so earlier pages are kept and the new page is
			// appended after them.
			fetched.addPageData(pageData);
			fetched.addPageData(service.getMonitorList(Global.pageSize,
					pageNum));
			// Rows are rebuilt from all of fetched each time, so they stay one to one with its
			// entries; both are swapped in on the UI thread.
			final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
			// 将数据放入列表中
			for (int i = 0; i < fetched.getList().size(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				Dispatch item = (Dispatch) fetched.getList().get(i);
				map.put("applicant", item.getApplicantName());
				map.put("dispatch_people", item.getSender());
				map.put("apply_time", item.getApplyTime());
				map.put("end_time", item.getEndTime());
				map.put("name", item.getDispatchName());
				map.put("state", item.getState());
				rows.add(map);
			}
			runOnUiThread(new Runnable() {
				public void run() {
					pageData = fetched;
					list.clear();
					list.addAll(rows);
					// The message code is not checked. Handled at once, so the list is refreshed
					// in the same pass that changed it.
					handler.handleMessage(handler.obtainMessage(0));
				}
			});
			progressDialog.dismiss();
		}
	}
}
