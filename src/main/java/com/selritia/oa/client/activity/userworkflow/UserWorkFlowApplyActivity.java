/*
 * Lists the workflow forms a user can apply for, filtered by a form-type spinner, and opens the
 * create screen for a tapped form. Type names load once on a background thread into spinnerList,
 * after a leading all-forms entry, and mhandler refreshes the spinner on the UI thread. Choosing a
 * type resets paging and reloads through UpdateThread. Its initFormData fetches a page off the UI
 * thread, then rebuilds detaileList on that thread so the rows line up with pageData.
 */
package com.selritia.oa.client.activity.userworkflow;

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
import com.selritia.oa.client.config.App;
import com.selritia.oa.client.config.Global;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.datamodel.userworkflow.UserWorkflowItem;
import com.selritia.oa.client.datamodel.userworkflow.UserWorkflowType;
import com.selritia.oa.client.service.userworkflow.UserWorkFlowService;
import com.selritia.oa.client.util.Utils;
import com.selritia.oa.client.util.workflow.ActivityOperate;
import com.selritia.oa.client.util.workflow.FlowUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class UserWorkFlowApplyActivity extends BaseActivity {
	private Spinner spinner;
	private ArrayAdapter spinnerAdapter;
	private ArrayList spinnerList = new ArrayList();
	/**
	 * One map per loaded form, keyed by formName, kept in pageData order so a tapped position
	 * indexes both.
	 */
	private ArrayList<HashMap<String, String>> detaileList = new ArrayList<HashMap<String, String>>();

	private UserWorkFlowService service = new UserWorkFlowService(this);
	/**
	 * Form types from the server; each index is one less than its spinner position, because
	 * spinnerList starts with the all-forms entry.
	 */
	private PageData pdType;
	private App app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActivityOperate.getAppManager().addActivity(
				UserWorkFlowApplyActivity.this);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.userworkflow_apply);
		activity = this;

		TopBar topbar = new TopBar(activity);
		topbar.bindData();
		app = (App) getApplicationContext();

		initView();
		pageNum = 1;
		initFormTypeData();
	}

	/**
	 * Built on the UI thread, so the refresh it does after the types load runs there.
	 */
	Handler mhandler = new Handler() {

		public void handleMessage(Message msg) {
			spinnerAdapter.notifyDataSetChanged();
		}

	};

	@Override
	protected void initView() {
		super.initView();

		spinner = (Spinner) findViewById(R.id.workflow_apply_content_spinner);

		spinnerAdapter = new ArrayAdapter(activity, R.layout.spinner,
				spinnerList);
		spinnerAdapter
				.setDropDownViewResource(R.layout.dropdownlist);// 第二种下拉选择，纵向

		 spinner.setAdapter(spinnerAdapter);
		
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Position 0 is the all-forms entry and maps to typeId -1; any other position p
				// reads pdType item p-1, so position 3 gives the third type from the server.
				if (position == 0) {
					typeId = -1;
				} else {
					typeId = ((UserWorkflowType) pdType.getList()
							.get(position - 1)).getTypeId();
				}
				// Paging restarts at 1 and loaded items are dropped, so the list for the new
				// filter starts clean.
				pageNum = 1;
				pageData.getList().clear();
				initData();
			}

			public void onNothingSelected(AdapterView arg0) {
			}
		});

		adapter = new SimpleAdapter(this, detaileList,
				R.layout.workflow_apply_item, new String[] { "formName" },
				new int[] { R.id.workflow_apply_item_name });
		setListAdapter(adapter);
	}

	@Override
	protected Thread getThread() {
		return new UpdateThread();
	}

	class UpdateThread extends Thread {
		@Override
		public void run() {
			// The network fetch blocks this worker; the list rebuild itself is posted to the UI
			// thread.
			initFormData(typeId);
			handler.sendEmptyMessage(0);
			Utils.dismissProgressDialog();
		}
	}

	private void initFormTypeData() {
		Utils.showProgressDialog(activity, "请稍候", "数据加载中");
		new Thread() {
			public void run() {
				pdType = service.getWorkFlowTypeList();
				if (pdType != null) {
					int size = pdType.getList().size();
					Log.d("WF", "表单类型列表大小:" + size);
					// Added before the type names so that spinner position 0 is the all-forms
					// choice and the rest are offset by one.
					spinnerList.add("所有表单");
					for (int i = 0; i < size; i++) {
						UserWorkflowType e = (UserWorkflowType) pdType.getList()
								.get(i);
						spinnerList.add(e.getTypeName());
					}
					mhandler.sendEmptyMessage(1000);

				}
				// Runs whether or not types came back, so a failed fetch still closes the dialog.
				Utils.dismissProgressDialog();

			}
		}.start();

	}

	private void initFormData(int workflowTypeId) {
		// 取回的一页在UI线程并入列表
		final PageData page = service.getWorkflowApplyList(workflowTypeId,
				Global.pageSize, pageNum);
		runOnUiThread(new Runnable() {
			public void run() {
				// detaileList is rebuilt from all of pageData after each page is appended; with 10
				// rows loaded and 10 more fetched, it ends with 20 rows.
				detaileList.clear();

				pageData.addPageData(page);

				if (pageData != null) {
					int size = pageData.getList().size();

					Log.d("WF", "申请列表大小:" + size);
					for (int i = 0; i < size; i++) {
						HashMap<String, String> item = new HashMap<String, String>();
						item.put("formName", ((UserWorkflowItem) pageData.getList()
								.get(i)).getWorkflowName());
						detaileList.add(item);
					}
				}
			}
		});
	}

	/**
	 * Type filter for the list; -1 means all types and is what spinner position 0 sets.
	 */
	private int typeId = -1;

	protected void onListItemClick(ListView l, View v, int position, long id) {

		// Sends the create screen the tapped form's name and its id as a string, read from
		// pageData at the list position.
		Intent intent = new Intent(activity,
				UserWorkFlowApplyCreateActivity.class);
		TextView textview = (TextView) v
				.findViewById(R.id.workflow_apply_item_name);
		/**
		 * 传数据到第二个页面
		 */

		intent.putExtra("flowName", ((UserWorkflowItem) pageData.getList().get(position))
				.getWorkflowName());
		intent.putExtra("flowId", ((UserWorkflowItem) pageData.getList().get(position))
				.getWorkflowId() + "");
		startActivity(intent);

	}

	protected void onResume() {

		// Resets the filter to all forms on each return, but only once the type load has filled
		// spinnerList.
		if (spinnerList.size() > 0) {
			spinner.setSelection(0);

		}

		// Adds this screen to the app's applyList on every resume.
		FlowUtil.addActivity(app.applyList, activity);
		super.onResume();
	}

}
