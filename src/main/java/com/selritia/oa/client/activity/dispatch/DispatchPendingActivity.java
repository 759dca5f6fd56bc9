package com.selritia.oa.client.activity.dispatch;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.common.TopBar;
import com.selritia.oa.client.config.Global;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.datamodel.dispatch.Dispatch;
import com.selritia.oa.client.service.dispatch.DispatchService;
import com.selritia.oa.client.util.Utils;
import com.selritia.oa.client.util.workflow.ActivityOperate;

import java.util.ArrayList;
import java.util.List;

/**
 * Pending dispatches, reloaded on every resume. Opening one lowers the stored unread count.
 */
public class DispatchPendingActivity extends Activity {
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	List<Dispatch> list = new ArrayList<Dispatch>();
	DispatchService service = new DispatchService(this);
	/** 加载分页数据 */
	protected PageData pageData = new PageData();
	/** 页号 */
	protected int pageNum = Global.pageNum;
	/**
	 * Read from the "newNum" key in onCreate and written back after each click.
	 */
	private int msgNum = 0;// 通知栏的图标要显示的数字
	private Resources themeResources = null;
	private String pkgName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);
		
		setContentView(R.layout.dispatch_pending);

		initAppContext();
		prefs = getSharedPreferences("com.selritia.oa.widget.ringsetting",
				MODE_PRIVATE);
		editor = prefs.edit();
		msgNum = prefs.getInt("newNum", 0);
	}

	@Override
	protected void onResume() {		
		initData();
		super.onResume();
	}

	private void initAppContext() {
		themeResources = Global.themeResources;
		pkgName = Global.pkgName;
		TopBar topbar = new TopBar(this, themeResources, pkgName);
		// The district name decides which top bar binding is used.
		if (Global.districtName.equals("四川")) {
			topbar.noticeBindData();
		} else
			topbar.bindData();
		initTheme();
	}

	private void initTheme() {
		// Falls back to the app's own resources when no theme resources are set. The "bg" drawable
		// is looked up by name in pkgName.
		if (themeResources == null)
			themeResources = getResources();
		View view = this.findViewById(R.id.dispatch_pending);
		Drawable dBackground = themeResources.getDrawable(themeResources
				.getIdentifier("bg", Global.DRAWABLE, pkgName));
		view.setBackgroundDrawable(dBackground);
	}

	/**
	 * 初始化数据
	 */
	protected void initData() {
		Utils.showProgressDialog(this, "请稍候", "数据加载中...");
		// 开启线程去加载数据
		UpdateThread updateThread = new UpdateThread();
		updateThread.start();
	}

	/**
	 * 初始化视图
	 */
	protected void initView() {
		// Called from the handler after every load, so each load gets a new adapter.
		ListView dispatchList = (ListView) findViewById(android.R.id.list);
		ListAdapter adapter = new ListAdapter();
		dispatchList.setAdapter(adapter);
		dispatchList.setOnItemClickListener(itemClick);
	}

	/** 列表项点击监听器 */
	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Lowers the count by one per click and commits it at once, before the next screen
			// opens.
			msgNum--;
			editor.putInt("newNum", msgNum);
			editor.commit();

			Intent intent = new Intent();
			// 根据position获得相应对象
			Dispatch dispatch = (Dispatch) pageData.getList().get(position);
			intent.putExtra("dispatch", dispatch);
			// The transact type is passed on its own as well as inside the dispatch.
			intent.putExtra("transactType", dispatch.getTransactType());
			intent.setClass(DispatchPendingActivity.this,
					DispatchTransactTab.class);
			startActivity(intent);
		}
	};

	/**
	 * 定义线程去获取更新数据
	 */
	protected class UpdateThread extends Thread {
		@Override
		public void run() {
			// pageNum is never changed here, so every resume reloads the same page. A fresh page is
			// filled here and swapped in by the handler, so a reload does not add to the entries held.
			PageData fetched = new PageData();
			fetched.addPageData(service.getPendingList(Global.pageSize, pageNum));
			// Code 0 makes the handler put the rows in the list and build the list view.
			handler.obtainMessage(0, fetched).sendToTarget();
			Utils.dismissProgressDialog();
		}
	}

	/**
	 * 用于更新UI的handler
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// 将获取的数据放入列表中
				pageData = (PageData) msg.obj;
				list.clear();
				for (int i = 0; i < pageData.getList().size(); i++) {
					list.add((Dispatch) pageData.getList().get(i));
				}
				// 初始化视图
				initView();
				break;
			}
		}
	};

	/**
	 * 数据适配器
	 * 
	 */
	class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count comes from pageData while rows read list. The handler copies one into the
			// other in the same order, so the indices match.
			return pageData.getList().size();
		}

		@Override
		public Object getItem(int position) {
			return pageData.getList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		/**
		 * 生成ListView中的每一个item
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout ll = (LinearLayout) LayoutInflater
					.from(DispatchPendingActivity.this).inflate(
							R.layout.dispatch_pending_item, null);
			TextView title = (TextView) ll
					.findViewById(R.id.dispatch_pending_item_title);// 标题
			title.setText(list.get(position).getDispatchName());
			TextView userName = (TextView) ll
					.findViewById(R.id.dispatch_pending_item_user);// 申请人
			userName.setText(list.get(position).getApplicantName());
			TextView view = (TextView) ll
					.findViewById(R.id.dispatch_pending_item_time);// 时间
			view.setText(list.get(position).getApplyTime());
			TextView typeText = (TextView) ll
					.findViewById(R.id.dispatch_pending_item_type_text);// 类型
			ImageView typeIcon = (ImageView) ll
					.findViewById(R.id.dispatch_pending_item_type_icon);// 类型图标
			// Priorities 0 to 3 map to a label. Only 1 to 3 get the fire icon. Any other value
			// keeps the layout's own text and icon.
			if (list.get(position).getPriority() == 0) {// 普通
				typeText.setText("普通");
			} else if (list.get(position).getPriority() == 1) {// 急件
				typeText.setText("急件");
				typeIcon.setImageResource(R.drawable.dispatch_fire);
			} else if (list.get(position).getPriority() == 2) { // 加急
				typeText.setText("加急");
				typeIcon.setImageResource(R.drawable.dispatch_fire);
			} else if (list.get(position).getPriority() == 3) { // 特急
				typeText.setText("特急");
				typeIcon.setImageResource(R.drawable.dispatch_fire);
			}
			return ll;
		}
	}
}
