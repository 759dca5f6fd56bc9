/*
 * Lets the user pick one or more steps of a workflow to withdraw, then submits them. A background
 * thread loads the recall detail for the intent's flow number and turns each node into a row map
 * of stepNum, nodeId and nodeName, then hands the rows to the UI thread. The adapter draws one
 * checkbox per row and records its state in cbTmp. The OK button collects the checked rows' node
 * ids into nodeList, and UpdateThread sends them with workflowCancelReturn. Results come back
 * through mHandler as 1001 (success), 1002 (failure) or 1003 (redraw).
 */
package com.selritia.oa.client.activity.userworkflow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.config.App;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.datamodel.userworkflow.UserWorkflowNode;
import com.selritia.oa.client.service.userworkflow.UserWorkFlowService;
import com.selritia.oa.client.util.Utils;
import com.selritia.oa.client.util.workflow.ActivityOperate;
import com.selritia.oa.client.util.workflow.FlowUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserWorkFlowTransactWithDrawActivity extends Activity {

	private Activity activity;
	private App app;

	private ListView listView;
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();;
	private Adapter adapter = new Adapter();

	private Button btn_ok, btn_cancel;

	/**
	 * Starts empty, so the OK button does nothing until rows load. After loading, each slot is
	 * null if its checkbox was never touched, otherwise "isChecked" or "unChecked".
	 */
	private String[] cbTmp = new String[0];

	UserWorkFlowService uService = new UserWorkFlowService(activity);

	private String flowNumStr;
	/**
	 * Created while the activity is constructed on the main thread, so messages sent from
	 * UpdateThread are handled there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001: {
				Intent intent = new Intent(activity,
						UserWorkFlowActivity.class);
				startActivity(intent);
				// Hands over the returnList that onResume fills.
				FlowUtil.deleteActivity(app.returnList);
			}
				break;
			case 1002: {
				Utils.showToast(activity, "撤回办理失败...");
				
			}
				break;
			case 1003: {
				adapter.notifyDataSetChanged();
			}
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Node ids of the checked rows, rebuilt on each OK press and read by UpdateThread.
	 */
	List<Integer> nodeList = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityOperate.getAppManager().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.userworkflow_transact_withdraw);

		activity = this;
		app = (App) getApplication();

		flowNumStr = this.getIntent().getStringExtra("flowNumStr");

		initVew();
		initData();

	}

	private void initVew() {

		listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(adapter);

		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// number of unchecked steps seen so far
				int j = 0;
				boolean isOk = false;
				nodeList.clear();

				for (int i = 0; i < cbTmp.length; i++) {

					System.out.println("cbTmp[i]--" + cbTmp[i]);

					if (cbTmp[i] == null || cbTmp[i].equals("unChecked")) {
						// j reaches length - 1 only when the last slot is reached with every
						// earlier slot unchecked, so the toast appears only when nothing is
						// checked. For example, three unchecked rows give j = 2 at i = 2. With
						// zero rows the loop never runs, and neither the toast nor submit happens.
						if (j == cbTmp.length - 1) {

							Utils.showToast(activity, "请选择撤回环节");
						}
						j++;

					} else {
						// nodeId is turned into text and parsed, so it must hold a decimal int;
						// anything else throws NumberFormatException here.
						nodeList.add(Integer.parseInt(""
								+ list.get(i).get("nodeId")));
						isOk = true;

					}

				}

				if (isOk) {
					submit();
				}

			}
		});
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UserWorkFlowTransactWithDrawActivity.this.finish();
			}
		});

	}

	private void initData() {
		new Thread() {

			@Override
			public void run() {

				Log.d("ww", "flowNumStr--" + flowNumStr);

				// A null result leaves the list and cbTmp empty.
				PageData pageData = uService.getRecallDetail(flowNumStr, 7);

				if (pageData != null) {
					final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();

					for (int i = 0; i < pageData.getList().size(); i++) {

						Map<String, Object> map = new HashMap<String, Object>();

						UserWorkflowNode node = ((UserWorkflowNode) pageData
								.getList().get(i));

						map.put("stepNum", node.getStep());
						map.put("nodeId", node.getNodeId());
						map.put("nodeName", node.getNodeName());

						rows.add(map);

					}
					// Rows and cbTmp go in on the UI thread in one pass with the 1003 redraw. cbTmp
					// has one slot per row, indexed like list and like the adapter positions.
					runOnUiThread(new Runnable() {
						public void run() {
							list.addAll(rows);
							cbTmp = new String[list.size()];
							// Called directly rather than posted, so the redraw runs immediately,
							// after cbTmp has been resized to the new row count.
							mHandler.handleMessage(mHandler.obtainMessage(1003));
						}
					});
				}
			}
		}.start();

	}

	private void submit() {

		Utils.showProgressDialog(activity, "请稍候", "数据提交中...");
		new UpdateThread().start();
	}

	class UpdateThread extends Thread {

		@Override
		public void run() {

			// 提交返回

			if (uService.workflowCancelReturn(flowNumStr, nodeList) != 0) {

				// A nonzero result counts as success and zero as failure.
				mHandler.sendEmptyMessage(1001);
			} else {
				mHandler.sendEmptyMessage(1002);
			}

			// Runs after either message is queued, so the dialog closes on success and on failure
			// alike.
			Utils.dismissProgressDialog();

		}

	}

	class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// A fresh row view is inflated on every call instead of reusing convertView, so each
			// CheckBox carries only the listener for this position.
			View view = LayoutInflater.from(activity).inflate(
					R.layout.userworkflow_transact_withdraw_item, null);

			TextView textView = (TextView) view
					.findViewById(R.id.withdraw_content);
			CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);

			Map map = list.get(position);

			String stepNum = "步骤    " + map.get("stepNum");
			String nodeName = "环节    " + map.get("nodeName");
			textView.setText(stepNum + "\t" + nodeName);
			// Set before the listener is attached, so restoring state never writes back into
			// cbTmp. A null slot shows as unchecked.
			checkBox.setChecked("isChecked".equals(cbTmp[position]));

			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean checked) {

					if (checked) {
						cbTmp[position] = "isChecked";
					} else {

						cbTmp[position] = "unChecked";
					}

				}
			});
			return view;
		}

	}

	@Override
	protected void onResume() {
		// Adds the screen to app.returnList on every resume; the 1001 branch passes that list to
		// FlowUtil.deleteActivity.
		FlowUtil.addActivity(app.returnList, activity);
		super.onResume();
	}

}
