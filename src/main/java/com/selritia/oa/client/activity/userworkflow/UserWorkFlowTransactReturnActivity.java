/*
 * Lets the user pick one or more workflow nodes to return a flow to, give a reason for each, and
 * submit the return. onCreate reads transactNodeName, flowNumStr, stepNum and nodeId from the
 * intent. initData then fetches, on a worker thread, the confirmed returners, the unconfirmed
 * returners and the candidate nodes. On the main thread it fills list and nodeList, sizes cbTmp
 * and etTmp, and triggers message 1003 to show the names and redraw. The Adapter keeps each row's
 * checkbox state in cbTmp and its reason text in etTmp by position. The OK handler copies the
 * checked rows' reasons into their Node objects before submit starts UpdateThread, whose result
 * selects message 1001 or 1002.
 */
package com.selritia.oa.client.activity.userworkflow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.config.App;
import com.selritia.oa.client.datamodel.userworkflow.Node;
import com.selritia.oa.client.service.userworkflow.UserWorkFlowService;
import com.selritia.oa.client.util.Utils;
import com.selritia.oa.client.util.workflow.ActivityOperate;
import com.selritia.oa.client.util.workflow.FlowUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// 回退列表
public class UserWorkFlowTransactReturnActivity extends Activity {
	private Button btn_ok;
	private Button btn_cancel;
	private TextView ack;
	private TextView unack;
	private App app;
	private ListView listView;
	private Activity activity;
	private String flowNumStr;
	private int stepNum;
	private int nodeId;
	private String transactNodeName;
	/**
	 * Message 1001 follows a successful return: it opens UserWorkFlowActivity and passes
	 * app.returnList to FlowUtil.deleteActivity. Message 1002 reports failure, and 1003 shows the
	 * two name lists and redraws the rows.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				Intent intent = new Intent(activity,UserWorkFlowActivity.class);
				startActivity(intent);
				FlowUtil.deleteActivity(app.returnList);
				break;
			case 1002:// 退回办理失败
				Utils.showToast(activity, "退回办理失败...");
				break;
			case 1003:// 请求数据完成
				ack.setText("已确认退回人:" + affirmName);
				unack.setText("未确认退回人:" + uaffirmName);
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private Adapter adapter = new Adapter();
	/**
	 * Built by appending each name and a comma, so confirmed users a and b give "a,b," with a
	 * trailing comma; an empty list leaves nothing after the colon in the label.
	 */
	private String affirmName = "";
	private String uaffirmName = "";
	UserWorkFlowService uService = new UserWorkFlowService(activity);
	/**
	 * nodeList, list, cbTmp and etTmp share one index per row, which is how the OK handler pairs a
	 * checkbox and its reason with the matching node.
	 */
	List<Node> nodeList = new ArrayList<Node>();// 节点集合，回退列表
	List<Node> returnNodes = new ArrayList<Node>();// 选中的回退节点

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 将此activity添加到容器中
		ActivityOperate.getAppManager().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题
		setContentView(R.layout.userworkflow_transact_return);
		activity = this;
		app = (App) getApplication();
		Intent intent = getIntent();
		transactNodeName = intent.getStringExtra("transactNodeName");
		flowNumStr = intent.getStringExtra("flowNumStr");
		stepNum = intent.getIntExtra("stepNum", 0);
		nodeId = intent.getIntExtra("nodeId", 0);

		initVew();
		initData();
	}

	/**
	 * 方法:初始化控件
	 */
	private void initVew() {
		ack = (TextView) findViewById(R.id.ack);
		unack = (TextView) findViewById(R.id.unack);
		// 创建适配器
		listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(adapter);
		// 创建按钮监听事件
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// j counts unchecked rows, and the toast fires only when the last row is reached
				// with every row unchecked: with 3 rows and none checked, j is 2 at i = 2,
				// matching length - 1; if row 0 is checked, j only reaches 1 and no toast appears.
				int j = 0;// 未选中的环节数
				boolean isOk = false;
				// Cleared first so that pressing OK again does not add the same nodes twice.
				returnNodes.clear();
				for (int i = 0; i < cbTmp.length; i++) {
					System.out.println("cbTmp[i]--" + cbTmp[i]);
					// A null entry means the box was never touched and counts as unchecked; text
					// typed into an unchecked row is ignored.
					if (cbTmp[i] != null && !cbTmp[i].equals("unChecked")) {
						// 意味着选中了
						String tmp = etTmp[i];
						nodeList.get(i).setReturnReason(tmp);
						returnNodes.add(nodeList.get(i));
						isOk = true;
					} else {
						// 意味着没有选中
						if (j == cbTmp.length - 1) {
							Utils.showToast(activity, "请选择回退环节");
						}
						j++;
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
				finish();
			}
		});
	}

	private void initData() {
		new Thread() {
			@Override
			public void run() {
				Log.d("ww","flowNumStr--"+flowNumStr);
				Log.d("ww","stepNum--"+stepNum);
				Log.d("ww","nodeId--"+nodeId);
				List<List<Map<String, Object>>> fList = uService
						.userWorkflowGetReturnInformation(flowNumStr, stepNum,
								nodeId);
				if (fList != null) {
					// 表示请求数据成功
					final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
					final List<Node> nodes = new ArrayList<Node>();
					// fList holds three lists: index 0 the confirmed returners, index 1 the
					// unconfirmed ones, and index 2 the candidate nodes that become rows.
					for (int i = 0; i < fList.get(0).size(); i++) {
						affirmName += fList.get(0).get(i).get(
								"affirmReturnUserName")
								+ ",";
					}
					for (int i = 0; i < fList.get(1).size(); i++) {
						uaffirmName += fList.get(1).get(i).get(
								"notAffirmReturnUserName")
								+ ",";
					}
					for (int i = 0; i < fList.get(2).size(); i++) {
						Map map = fList.get(2).get(i);
						rows.add(map);
	
						// 初始化节点集合
						Node node = new Node();
						// Only the node id is copied into each Node here; its return reason is
						// filled from etTmp when OK is pressed.
						int nodeId = Integer.parseInt("" + map.get("nodeId"));
						node.setNodeId(nodeId);
						nodes.add(node);
					}
					// Rows, nodes and both arrays go in on the UI thread in one pass with the 1003
					// redraw. The arrays are sized to the row count so getView and the OK handler
					// can index them by position.
					runOnUiThread(new Runnable() {
						public void run() {
							list.addAll(rows);
							nodeList.addAll(nodes);
							cbTmp = new String[list.size()];// 初始化cb临时数组
							etTmp = new String[list.size()];// 初始化et临时数组
							// handleMessage is called directly, so the labels and list redraw at
							// once inside this main-thread runnable instead of queuing a message.
							mHandler.handleMessage(mHandler.obtainMessage(1003));// 请求数据完成
						}
					});
				}	
			}
		}.start();
	}

	/**
	 * Starts empty so the OK handler's loop does nothing before data arrives; etTmp stays null
	 * until then, while list has no rows for getView to draw.
	 */
	private String[] cbTmp = new String[0];
	private String[] etTmp;

	// 提交回退数据
	private void submit() {
		Utils.showProgressDialog(activity, "请稍候", "数据提交中...");
		new UpdateThread().start();
	}

	class UpdateThread extends Thread {
		@Override
		public void run() {
			int res = uService.workflowReturn(flowNumStr, stepNum, nodeId,
					returnNodes);
			// A nonzero service result counts as success; the progress dialog is closed after
			// either message has been queued.
			if (res != 0) {
				mHandler.sendEmptyMessage(1001);
			} else {
				mHandler.sendEmptyMessage(1002);
			}
			Utils.dismissProgressDialog();
		}
	}

	/**
	 * 方法:List 适配器
	 */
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(activity);
			View view = inflater.inflate(R.layout.userworkflow_transact_return_view, null);
			TextView textView = (TextView) view.findViewById(R.id.textView);
			CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
			final EditText editText = (EditText) view.findViewById(R.id.editText);
			// 添加控件内容
			Map map = list.get(position);
			// 回退原因字段
			if (!"".equals(map.get("returnReason").toString())) {
				textView.setText("回退原因:" + map.get("returnReason").toString());
			}
			checkBox.setText(map.get("nodeName").toString());
			// The box is restored from cbTmp before its listener is attached, so redrawing a row
			// does not write state back; only "isChecked" shows as checked.
			checkBox.setChecked("isChecked".equals(cbTmp[position]));

			// 加监听器
			checkBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								cbTmp[position] = "isChecked";
							} else {
								cbTmp[position] = "unChecked";
							}
						}
					});

			// 输入的回退原因随时存入etTmp
			editText.setText(etTmp[position] == null ? "" : etTmp[position]);
			editText.addTextChangedListener(new TextWatcher() {
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				public void afterTextChanged(Editable s) {
					etTmp[position] = s.toString();
				}
			});
			return view;
		}
	}

	@Override
	protected void onResume() {
		// Registers this activity in app.returnList, the same list that message 1001 later hands
		// to FlowUtil.deleteActivity.
		FlowUtil.addActivity(app.returnList, activity);
		super.onResume();
	}
}
