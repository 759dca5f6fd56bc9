/*
 * Base for paged list screens whose subclasses supply the loading thread. initData shows a
 * progress dialog and starts a fresh thread from getThread(). The thread hands its results to
 * showRows, which, on the UI thread, swaps in pageData and the row list and then runs message 0.
 * Message 0 pads the selection and background maps to the row count and refreshes the adapter. The
 * scroll listener from initView advances pageNum and loads again when the user stops on the last
 * row. reload starts over from the first page.
 */
package com.selritia.oa.client.activity.common;

import android.app.Activity;
import android.app.ListActivity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.selritia.oa.client.config.Global;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分页列表界面的基类：子类提供加载线程getThread()，数据就绪后向handler发送0刷新列表，
 * 滚动到底部且还有未加载的记录时自动加载下一页.
 */
public abstract class BaseActivity extends ListActivity {

	/**
	 * Set in onCreate and null before it, so initData must not run earlier because the progress
	 * dialog is shown on this activity.
	 */
	protected Activity activity;
	protected BaseAdapter adapter;
	/** 列表显示的数据 */
	protected List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	/** 已加载的数据 */
	protected PageData pageData = new PageData();
	/**
	 * Current page: starts at Global.pageNum, goes up by one for each further page, and is reset
	 * by reload.
	 */
	protected int pageNum = Global.pageNum;
	/** 每行的选中状态 */
	protected Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
	/** 每行的背景状态 */
	protected Map<Integer, Integer> bgMap = new HashMap<Integer, Integer>();

	/**
	 * Only what == 0 is acted on and other codes are ignored; showRows calls this directly on the
	 * UI thread rather than queuing a message.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// The maps are filled before notifyDataSetChanged so the adapter finds an entry
				// for every row index. Existing keys keep their state, so selections on earlier
				// rows survive when a page is appended.
				initMap();
				initBgMap();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
	}

	/**
	 * 设置列表滚动监听：停在最后一行且未加载完时加载下一页.
	 */
	protected void initView() {
		getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads more only when scrolling has stopped, the last row is visible, and fewer
				// records are held than the server total. Example: recordCount 25 with 20 loaded
				// triggers a load; with 25 loaded nothing happens.
				if (scrollState == SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1
						&& pageData.getList().size() < pageData.getRecordCount()) {
					// The page number is raised before initData so the new thread sees the next
					// page.
					pageNum++;
					initData();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * 从第一页重新加载.
	 */
	protected void reload() {
		pageNum = Global.pageNum;
		// A fresh PageData resets the loaded count to zero, so the scroll check again allows
		// further pages.
		pageData = new PageData();
		list.clear();
		initData();
	}

	/**
	 * 显示进度框并启动加载线程（线程结束时自行关闭进度框）.
	 */
	protected void initData() {
		Utils.showProgressDialog(activity, "请稍候", "数据加载中...");
		// getThread() is called on every load and must return a new Thread each time, because a
		// Thread that has already run cannot be started again.
		getThread().start();
	}

	protected void initMap() {
		for (int i = 0; i < list.size(); i++) {
			if (!map.containsKey(i)) {
				map.put(i, false);
			}
		}
	}

	protected void initBgMap() {
		for (int i = 0; i < list.size(); i++) {
			if (!bgMap.containsKey(i)) {
				bgMap.put(i, 0);
			}
		}
	}

	/**
	 * 由加载线程调用: 在UI线程换入已加载的数据与各行, 并在同一次处理中处理消息0(通知适配器).
	 */
	protected void showRows(final PageData fetched, final List<HashMap<String, String>> rows) {
		// The list backs the adapter, so both the swap and the refresh are done in one UI-thread
		// pass and the adapter never sees half-replaced data.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				pageData = fetched;
				list.clear();
				list.addAll(rows);
				handler.handleMessage(handler.obtainMessage(0));
			}
		});
	}

	/**
	 * @return 加载当前页数据的线程
	 */
	protected abstract Thread getThread();
}
