/*
 * Loads the form for one pending workflow node, shows only the fields that belong to that node,
 * submits the entered values and opens the next step. onCreate reads the node id and workflow
 * number, and DataThread then fetches form items, workflow info and node info off the main thread.
 * It filters and copies the matching items, builds the view through FormItemFactory_Apply and
 * posts message 0 so the main thread attaches it. The handler, also given to the factory, starts
 * submission on 996. SendDataAsyncTask then calls summit and posts 1005, and nextStep serialises
 * the returned nodes for UserWorkFlowPendingCompleteActivity.
 */
package com.selritia.oa.client.activity.userworkflow;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.common.TopBar;
import com.selritia.oa.client.config.App;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.datamodel.userworkflow.Node;
import com.selritia.oa.client.datamodel.userworkflow.UserFlowItem;
import com.selritia.oa.client.datamodel.userworkflow.UserForm;
import com.selritia.oa.client.datamodel.userworkflow.UserFormItem;
import com.selritia.oa.client.datamodel.userworkflow.UserWorkflowNode;
import com.selritia.oa.client.service.userworkflow.UserWorkFlowService;
import com.selritia.oa.client.util.Utils;
import com.selritia.oa.client.util.workflow.ActivityOperate;
import com.selritia.oa.client.util.workflow.FlowUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserWorkFlowPendingWriteActivity extends Activity {

	private Activity activity;
	private UserWorkFlowService uService;// 自定义表单业务组件
	/**
	 * Holds fresh copies of the node's form items, renumbered from 0 in filtered order; DataThread
	 * fills it and onDestroy clears it.
	 */
	private List<UserFormItem> list = new ArrayList<UserFormItem>();
	private FormItemFactory_Apply factory;
	private View v;
	private Button submit;
	private App app;
	private Button save, delete;
	private LinearLayout layout;
	private PageData pageData = new PageData();
	private TextView flow_content;// 流程内容
	/**
	 * Falls back to 0 when the launching intent has no nodeId extra.
	 */
	private int nodeId = 0;
	/**
	 * Volatile because DataThread writes it and onDestroy reads it on the main thread.
	 */
	private volatile Looper dataLooper;

	/**
	 * Built during field initialisation on the main thread, so every message below runs on the UI
	 * thread: 0 attaches the form, 996 submits, 997 opens the create screen, 998 and 999 show
	 * toasts, 1005 goes to the next step.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Relies on DataThread having assigned layout and v before it sent message 0.
				layout.addView(v);
				setContentView(layout);
				TopBar topbar = new TopBar(activity);
				topbar.bindData();

				Utils.dismissProgressDialog();
				break;
			case 996:
				summitData();
				break;
			case 997:
				Intent it = new Intent(activity,
						UserWorkFlowApplyCreateActivity.class);
				startActivity(it);
				break;
			case 998:
				Utils.showToast(activity, "表单内容为空，请重新下载...");
				Intent intent = new Intent(activity, UserWorkFlowActivity.class);
				startActivity(intent);
				break;
			case 999:
				Utils.showToast(activity, "必填项不能为空...");
				break;
			case 1005:
				nextStep();
				break;
			}
		}
	};
	private String flowNumStr = "";
	private PageData pdTmp = new PageData();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityOperate.getAppManager().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		activity = this;
		uService = new UserWorkFlowService(this.activity);

		app = (App) getApplicationContext();
		Intent intent = getIntent();
		nodeId = intent.getIntExtra("nodeId", 0);
		Bundle bundle = intent.getExtras();
		flowNumStr = bundle.getString("workflowNum");
		this.initView();
		// Shows a placeholder layout first; message 0 later replaces it with the inflated layout
		// holding the form view.
		setContentView(R.layout.userworkflow_apply_write);
	}

	private void initView() {
		Utils.showProgressDialog(activity, "请稍候", "数据加载中...");
		new DataThread().start();
	}

	/**
	 * Linear search by nameStr; an empty list gives false, and nameStr must be non-null because
	 * equals is called on it.
	 */
	private boolean contain(List<UserFormItem> list, String nameStr) {
		for (int i = 0; i < list.size(); i++) {
			if (nameStr.equals(list.get(i).getNameStr())) {
				return true;
			}
		}
		return false;
	}

	class DataThread extends Thread {

		@Override
		public void run() {
			// This runs on a background thread, so prepare a Looper here so any code below that
			// needs one on this thread can work. The Looper.loop() at the end then blocks, so
			// run() does not return until onDestroy quits the Looper.
			Looper.prepare();
			dataLooper = Looper.myLooper();
			layout = (LinearLayout) LayoutInflater.from(activity).inflate(
					R.layout.workflow_apply_write, null);
			// 表单项组
			pageData = uService.getFormItemList(flowNumStr, 0, 1, 15);
			UserFlowItem userFlowItem = uService
					.getWorkflowInfo(flowNumStr, 1, 0);

			UserWorkflowNode item = uService.getNodeInfo(
					userFlowItem.getFlowId(), nodeId, 2);
			List<UserFormItem> tmpList = item.getElementList();

			// 将pageData中属于当前节点的表单项放入pdTmp中
			if (pageData != null) {
				// Keeps pageData order: with items A, B, C and node elements B, C, pdTmp receives
				// B then C.
				for (int i = 0; i < pageData.getList().size(); i++) {
					UserFormItem formItem = (UserFormItem) pageData.getList()
							.get(i);
					if (contain(tmpList, formItem.getNameStr())) {
						pdTmp.getList().add(formItem);
					}
				}
			} else {
				Log.v("错误提示", "getFormItemList()为空");
			}

			// Each copy gets the loop index as its first argument, so two kept items get ids 0 and
			// 1 whatever their original position.
			for (int i = 0; i < pdTmp.getList().size(); i++) {
				UserFormItem formItem = (UserFormItem) pdTmp.getList().get(i);
				list.add(new UserFormItem(i, formItem.getDisplayType(),
						formItem.getName(), formItem.getNameStr(),
						formItem.getFatherName(), formItem.getFatherNameStr(),
						formItem.getCheckType(), formItem.getDefaultValue(),
						formItem.getAddDate(), formItem.getInputType(),
						formItem.getFieldLength(), formItem.getMaxLines(),
						formItem.getMaxValue(), formItem.getMinValue(),
						formItem.getFlag(), formItem.getAllowType(),
						formItem.getRejectType()));
			}
			UserForm form = new UserForm(list);
			factory = new FormItemFactory_Apply(activity, form, handler);
			v = factory.drawView();
			// UI views are touched only in the handler; this thread just builds them and signals.
			handler.sendEmptyMessage(0);
			Looper.loop();
		}
	}

	private SendDataAsyncTask sendDataAsyncTask = null;

	private void summitData() {
		String str = "";
		Utils.showProgressDialog(activity, "请稍候", "正在发送中...");
		// Starts a new task only when none exists or the previous one has FINISHED; a pending or
		// running task makes this return without sending again.
		if (sendDataAsyncTask != null) {
			AsyncTask.Status status = sendDataAsyncTask.getStatus();
			if (status == AsyncTask.Status.FINISHED) {
			} else {
				return;
			}
		}
		sendDataAsyncTask = new SendDataAsyncTask();
		sendDataAsyncTask.execute(str);
	}

	class SendDataAsyncTask extends AsyncTask<String, Integer, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			// Runs on the AsyncTask worker thread, so summit's network work stays off the UI
			// thread.
			send();
			return 1;
		}
	}

	private String listToString(List<Map<String, Object>> outputList) {
		Gson gson = new Gson();
		// The anonymous TypeToken subclass keeps the generic List<Map<String, Object>> type so
		// Gson writes a JSON array of objects.
		Type listType = new TypeToken<List<Map<String, Object>>>() {
		}.getType();
		return gson.toJson(outputList, listType);
	}

	@Override
	protected void onResume() {
		// Registers this activity in the application's apply list on every resume.
		FlowUtil.addActivity(app.applyList, activity);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (list != null) {
			list.clear();
		}
		// Quitting the looper lets Looper.loop() in DataThread return, so that thread can finish.
		if (dataLooper != null) {
			dataLooper.quit();
		}
		super.onDestroy();
	}

	private List<Node> nodes = null;

	private void send() {
		// nodes is written here on the worker thread and read by nextStep on the main thread after
		// message 1005 is handled.
		nodes = uService.summit(flowNumStr, 1, 0, factory.getValue());
		Utils.dismissProgressDialog();
		handler.sendEmptyMessage(1005);// 进入下一步
	}

	private void nextStep() {

		// A null result from summit skips both the toast and the navigation.
		if (nodes != null) {
			int nodeCount = nodes.size();
			Log.d("write", "nodeCount:-----------" + nodeCount);
			List<Map<String, Object>> item = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < nodeCount; i++) {
				String transactorName = "", transctrorId = "";
				Map<String, Object> map = new HashMap<String, Object>();
				Node node = nodes.get(i);
				node.getFlag();
				List<Map<String, Object>> transactorList = node
						.getTransactorList();
				// Joins transactors with commas: two entries (A, t1, d1, j1) and (B, t2, d2, j2)
				// give "A,B," and "t1_d1_j1,t2_d2_j2," before trimming.
				for (int j = 0; j < transactorList.size(); j++) {
					transactorName += transactorList.get(j).get("displayName")
							+ ",";
					transctrorId += transactorList.get(j).get("transactorId")
							+ "_" + transactorList.get(j).get("departmentId")
							+ "_" + transactorList.get(j).get("jobId") + ",";
				}

				// Strips only the trailing comma; a node with no transactors keeps both strings
				// empty.
				if (!"".equals(transactorName)) {
					transactorName = transactorName.substring(0,
							transactorName.lastIndexOf(","));
					transctrorId = transctrorId.substring(0,
							transctrorId.lastIndexOf(","));
				}

				map.put("transactorCount", node.getTransactorCount());
				map.put("nodeId", node.getNodeId());
				map.put("nodeName", node.getNodeName());
				map.put("transactor", transactorName);
				map.put("transactorId", transctrorId);
				map.put("flag", node.getFlag());
				map.put("isChangeTransactor", node.getIsChangeTransactor());
				item.add(map);
			}
			// An empty node list ends the flow with a toast; otherwise the next screen gets all
			// node maps as one JSON string.
			if (nodeCount == 0) {// 集合为0时-----------流程结束
				Utils.showToast(activity, "完成办理");
			} else {
				Intent intent = new Intent(activity,
						UserWorkFlowPendingCompleteActivity.class);
				intent.putExtra("title", "NO 3:表单办理");
				intent.putExtra("flowNumStr", flowNumStr);
				intent.putExtra("stepNum", 1);
				// Sends nodeId 0 to the next screen rather than this activity's nodeId.
				intent.putExtra("nodeId", 0);
				intent.putExtra("nodes", listToString(item));
				startActivity(intent);
			}

		}
	}
}
