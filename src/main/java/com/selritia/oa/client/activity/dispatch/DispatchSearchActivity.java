/*
 * Lists dispatch search results from pageData through a custom BaseAdapter, with a background
 * drawable looked up by name in the theme resources from Global. getThread hands the base class an
 * UpdateThread, which fetches the pageNum page, appends it to pageData on the UI thread and
 * signals handler. A tap opens DispatchTransactTab with a search marker. A long press on a
 * recallable item asks for confirmation and runs a RecallThread, which calls service.recall,
 * clears the item's recall flag on success and reports the outcome through WarnHandler toasts:
 * code 0 for success, 1 for failure.
 */
package com.selritia.oa.client.activity.dispatch;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.common.BaseActivity;
import com.selritia.oa.client.activity.common.TopBar;
import com.selritia.oa.client.config.Global;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.datamodel.dispatch.Dispatch;
import com.selritia.oa.client.service.dispatch.DispatchService;
import com.selritia.oa.client.util.Utils;
import com.selritia.oa.client.util.workflow.ActivityOperate;

/**
 * Search results for dispatches. pageData, pageNum, handler, adapter and activity are used here
 * but not declared, so they come from BaseActivity. A long click on a recallable item recalls it.
 */
public class DispatchSearchActivity extends BaseActivity {
	DispatchService service = new DispatchService(this);
	/**
	 * Created while the activity is constructed on the main thread, so its toasts show on that
	 * thread even when RecallThread sends the messages.
	 */
	WarnHandler wHandler = new WarnHandler();
	/**
	 * Stays null when no theme is set; initTheme then falls back to the app's own resources.
	 */
	private Resources themeResources = null;
	private String pkgName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);
		
		setContentView(R.layout.dispatch_search);
		// Set before the views and threads that pass it as a Context.
		activity = this;

		// Order matters: the theme and top bar come first, then the adapter, then the first load.
		initAppContext();
		initView();
		initData();
	}

	@Override
	protected void initView() {
		super.initView();
		adapter = new ListAdapter();
		setListAdapter(adapter);
		// 长按可撤销的收文时确认撤销
		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			// position indexes pageData's list, the same list getCount and getView read.
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				final Dispatch item = (Dispatch) pageData.getList().get(position);
				// Returning false reports the long press as not consumed and shows no dialog.
				if (!item.isRecall()) {
					return false;
				}
				Utils.showDialog2(activity, "撤销对该收文的办理?", "撤销", new Runnable() {
					public void run() {
						Utils.showProgressDialog(activity, "请稍候", "正在撤销...");
						// id and position are captured now; RecallThread later uses position to
						// flag the same item.
						new RecallThread(item.getDispatchId(), position).start();
					}
				});
				return true;
			}
		});
	}

	private void initAppContext() {
		themeResources = Global.themeResources;
		pkgName = Global.pkgName;
		TopBar topbar = new TopBar(this, themeResources, pkgName);
		// When the district is 四川, noticeBindData is used in place of bindData.
		if (Global.districtName.equals("四川")) {
			topbar.noticeBindData();
		} else
			topbar.bindData();
		initTheme();
	}

	private void initTheme() {
		if (themeResources == null)
			themeResources = getResources();
		View view = this.findViewById(R.id.dispatch_search);
		// getIdentifier resolves the drawable named bg in package pkgName, so a theme package can
		// supply its own background.
		Drawable dBackground = themeResources.getDrawable(themeResources
				.getIdentifier("bg", Global.DRAWABLE, pkgName));
		view.setBackgroundDrawable(dBackground);
	}

	/** 列表点击事件 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent();
		// 根据position获得相应对象
		Dispatch dispatch = (Dispatch) pageData.getList().get(position);
		// The extra marks the transact tab as opened from search results.
		intent.putExtra("search", "search");
		intent.putExtra("dispatch", dispatch);
		intent.setClass(activity, DispatchTransactTab.class);
		startActivity(intent);
	}

	/**
	 * 数据适配器
	 * 
	 */
	class ListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return pageData.getList().size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the Dispatch; code that needs the object reads pageData
			// instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * 生成ListView中的每一个item
		 */
		@Override
		public View getView(int index, View view, ViewGroup parent) {

			LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// 没有可复用的视图时加载item布局
			if (view == null) {
				// Inflated only when there is no recycled view; a reused view just has its fields
				// overwritten below.
				view = li.inflate(R.layout.dispatch_search_item, null);
			}
			// 获取布局中的控件或实例化
			TextView title = (TextView) view
					.findViewById(R.id.dispatch_search_item_title);
			TextView userName = (TextView) view
					.findViewById(R.id.dispatch_search_item_user);
			TextView date = (TextView) view
					.findViewById(R.id.dispatch_search_item_time);
			TextView state = (TextView) view
					.findViewById(R.id.dispatch_search_item_state);
			TextView priority = (TextView) view
					.findViewById(R.id.dispatch_search_item_type_text);
			ImageView icon = (ImageView) view
					.findViewById(R.id.dispatch_search_item_type_icon);
			Dispatch item = (Dispatch) pageData.getList().get(index);
			userName.setText(item.getTransactor());
			priority.setText(item.getPriorityStr());
			state.setText(item.getState());
			// Keeps the first 11 characters, which needs a string at least that long; for a
			// yyyy-MM-dd HH:mm:ss value it keeps yyyy-MM-dd plus the following space.
			date.setText(item.getApplyTime().substring(0, 11));
			title.setText(item.getDispatchName());
			// The icon is cleared for zero priority, because a recycled view may still show a
			// previous row's icon.
			if(item.getPriority() != 0) icon.setImageResource(R.drawable.dispatch_fire);
			else icon.setImageDrawable(null);
			return view;
		}
	}

	/**
	 * 执行撤销
	 * 
	 * 
	 */
	class RecallThread extends Thread {
		Long id;
		int position;
		public RecallThread(Long id,int position){
			this.id = id;
			this.position = position;
		}
		
		@Override
		public void run() {
			// Runs off the UI thread, so the network call does not block the list.
			Boolean result = service.recall(id);
			// deal with the result;
			if (result) {
				/* 撤销成功 */
				Dispatch item = (Dispatch) pageData.getList().get(position);
				// With the flag cleared, a further long press on this item returns false.
				item.setIsRecall(false);
				// handler refreshes the list, and wHandler shows the success toast.
				handler.sendEmptyMessage(0);
				wHandler.sendEmptyMessage(0);
			} else {
				wHandler.sendEmptyMessage(1);
			}
			Utils.dismissProgressDialog();
		}
	}

	class WarnHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				Toast.makeText(activity, "撤销成功", Toast.LENGTH_SHORT).show();
			} else if (msg.what == 1) {
				Toast.makeText(activity, "撤销失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Loads the page for pageNum, adds it to pageData on the UI thread, then asks the handler to
	 * refresh.
	 */
	class UpdateThread extends Thread {
		@Override
		public void run() {
			final PageData page = service.getSearchList(Global.pageSize, pageNum);
			// The append is posted so that pageData is changed only on the UI thread, where the
			// adapter reads it.
			runOnUiThread(new Runnable() {
				public void run() {
					pageData.addPageData(page);
				}
			});
			if (pageData == null) {
				Utils.dismissProgressDialog();
				return;
			}
			handler.sendEmptyMessage(0);
			Utils.dismissProgressDialog();
		}
	}

	@Override
	protected Thread getThread() {
		// Returns a new thread on each call, because a Thread can be started only once.
		return new UpdateThread();
	}

}
