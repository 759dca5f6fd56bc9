/*
 * Lists the user's workflow forms, filtered by a spinner of form types. A worker thread loads the
 * type list once and hands the names to mHandler, which fills the spinner. Choosing an entry sets
 * typeId, resets paging and calls the inherited initData. UpdateThread fetches a page for typeId
 * and rebuilds the shown rows on the UI thread. A row click opens WorkFlowApplyCreateActivity with
 * that form's name and id.
 */
package com.selritia.oa.client.activity.workflow;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.common.BaseActivity;
import com.selritia.oa.client.activity.common.TopBar;
import com.selritia.oa.client.config.Global;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.datamodel.workflow.WorkflowItem;
import com.selritia.oa.client.datamodel.workflow.WorkflowType;
import com.selritia.oa.client.service.workflow.WorkFlowService;
import com.selritia.oa.client.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的申请
 */
@SuppressWarnings("unchecked")
public class WorkFlowApplyActivity extends BaseActivity {
	/**
	 * Entry 0 is the "所有表单" option, and entry i+1 is the name of type i in pdType. It is filled on
	 * the UI thread from a list loaded on a worker thread.
	 */
	private ArrayList spinnerList = new ArrayList();// 下拉框列表
	/**
	 * Row i holds the name of pageData item i, and onListItemClick relies on this to map a
	 * position back to its item.
	 */
	private ArrayList<HashMap<String, String>> detaileList = new ArrayList<HashMap<String, String>>();// 表单列表
	private WorkFlowService service = new WorkFlowService(this);
	/**
	 * Written by the type-loading thread and read by the spinner listener; spinner position p maps
	 * to entry p-1 here.
	 */
	private PageData pdType;// 表单类型数据包
	private Spinner spinner; // 下拉框
	private ArrayAdapter spinnerAdapter;// 下拉框适配器
	// 下拉框响应handle
	Handler mHandler = new Handler() {
		// Runs on the thread that created the Handler, here the UI thread; the names are appended
		// to what the spinner already holds.
		public void handleMessage(Message msg) {
			if (msg.obj != null) {
				spinnerList.addAll((ArrayList) msg.obj);
			}
			spinnerAdapter.notifyDataSetChanged();
		}
	};
	private long typeId = -1;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.workflow_apply);
		activity = this;
		TopBar topbar = new TopBar(this);
		topbar.bindData();
		this.initFormTypeData(); // 初始化表单类型信息
		initView();
	}

	@Override
	protected void initView() {
		super.initView();
		spinner = (Spinner) findViewById(R.id.workflow_apply_content_spinner);
		spinnerAdapter = new ArrayAdapter(activity, R.layout.spinner,
				spinnerList);
		spinnerAdapter.setDropDownViewResource(R.layout.dropdownlist);
		spinner.setAdapter(spinnerAdapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Example: with types A and B, position 0 means all forms (typeId -1), and
				// position 2 selects B's typeId.
				if (position == 0) {
					typeId = -1;
				} else {
					typeId = ((WorkflowType) pdType.getList()
							.get(position - 1)).getTypeId();
				}
				// 刷新数据
				pageNum = 1;
				// Clearing pageData first keeps rows of the previous type out of the new list.
				pageData.getList().clear();
				initData();
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		adapter = new SimpleAdapter(this, detaileList,
				R.layout.workflow_apply_item,
				new String[] { "formName" }, new int[] { R.id.workflow_apply_item_name });
		setListAdapter(adapter);
	}

	/** 初始化表单类型 */
	private void initFormTypeData() {
		new Thread() {
			@Override
			public void run() {
				pdType = service.getWorkFlowTypeList();
				if (pdType != null) {
					int size = pdType.getList().size();
					WorkflowType pt;
					ArrayList names = new ArrayList();
					Log.d("WF", "表单类型列表大小:" + size);
					names.add("所有表单");
					for (int i = 0; i < size; i++) {
						pt = (WorkflowType) pdType.getList().get(i);
						names.add(pt.getTypeName());
					}
					mHandler.sendMessage(mHandler.obtainMessage(1000, names));
				}
			}
		}.start();
	}

	/** 初始化表单 */
	private void initFormData(long workflowTypeId) {
		// Copied before the fetch so the UI step sees the page number this fetch used, even if
		// pageNum changes meanwhile.
		final int num = pageNum;
		// Called from UpdateThread, so the service call blocks that worker, not the UI thread; the
		// filter comes from the typeId field, not the parameter.
		final PageData page = service.getWorkflowApplyList(typeId, Global.pageSize, num);
		// 列表的数据在界面线程更新, 免得布局时数据已变而列表未被通知; 第一页重新开始列表,
		// 先后两次加载第一页(启动时与选类型时)不重复
		runOnUiThread(new Runnable() {
		public void run() {
		if (num == 1)
			pageData.getList().clear();
		// detaileList is rebuilt from every item in pageData, so rows from earlier pages keep
		// their places when a later page is appended.
		detaileList.clear();
		pageData.addPageData(page);
		if (pageData != null) {
			int size = pageData.getList().size();
			HashMap<String, String> map;
			WorkflowItem item;
			Log.d("WF", "申请列表大小:" + size);
			for (int i = 0; i < size; i++) {
				map = new HashMap<String, String>();
				item = (WorkflowItem) pageData.getList().get(i);
				map.put("formName", item.getWorkflowName());
				detaileList.add(map);
			}
		} else {
			Log.v("错误提示", "getWorkflowApplyLis为空");
		}
		}
		});
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(activity, WorkFlowApplyCreateActivity.class);
		TextView view = (TextView) v.findViewById(R.id.workflow_apply_item_name);
		intent.putExtra("flowName", ((WorkflowItem) pageData.getList()
				.get(position)).getWorkflowName());
		intent.putExtra("flowId", ((WorkflowItem) pageData.getList()
				.get(position)).getWorkflowId() + "");
		startActivity(intent);
	}

	@Override
	protected Thread getThread() {
		return new UpdateThread();
	}

	class UpdateThread extends Thread {
		@Override
		public void run() {
			initFormData(typeId);
			handler.sendEmptyMessage(0);
			Utils.dismissProgressDialog();
		}

	}

	/**
	 * 恢复时将下拉框重置为第一项
	 */
	@Override
	protected void onResume() {
		// Skips the reset until the type names have arrived, while the spinner still has no
		// entries.
		if (spinnerList.size() > 0) {
			spinner.setSelection(0);
		}
		super.onResume();
	}
}
