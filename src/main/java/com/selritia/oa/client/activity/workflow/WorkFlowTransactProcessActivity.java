/*
 * Shows the process steps of one workflow as a list, and lets the user urge or reassign the
 * transactor of a step when its flag allows it. onCreate reads the flow id, type and title from
 * the intent and starts UpdateThread. UpdateThread calls initProgressData off the main thread,
 * which loads two lists from WorkFlowService and merges them by index into string maps. The merged
 * rows are swapped into the adapter's list on the main thread. A reassignment goes through the
 * dialog, takes the picked user from onResume, and reloads everything through handler message 1.
 */
package com.selritia.oa.client.activity.workflow;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.common.Variable;
import com.selritia.oa.client.activity.common.listener.UserListener;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.datamodel.user.User;
import com.selritia.oa.client.datamodel.workflow.FlowProcessInformation;
import com.selritia.oa.client.service.dispatch.DispatchService;
import com.selritia.oa.client.service.workflow.WorkFlowService;
import com.selritia.oa.client.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 工作流转办-进程
 */
public class WorkFlowTransactProcessActivity extends ListActivity {
	private Activity activity = this;
	private ProgressDialog progressDialog;
	/**
	 * Rows the adapter reads, one map of strings per step; they are changed only inside the
	 * Runnable posted to handler, so reads and writes both happen on the main thread.
	 */
	private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	private Adapter adapter;
	private WorkFlowService wService;

	/**
	 * nodeId is shared state: getView overwrites it for each drawn row, the change click sets it
	 * to the clicked row, and sumitChangeData reads it when its thread runs.
	 */
	private long nodeId, flowId;
	private int type;
	private DispatchService service = new DispatchService(activity);
	/**
	 * Flag of the row last drawn: 2 enables reassignment, 4 enables urging, 6 enables both.
	 */
	private int flag;
	private final int FLAG_URGE_STATE = 0;
	private final int FLAG_CHANGE = 2;
	private final int FLAG_URGE = 4;
	private final int FLAG_Double = 6;
	private String title;

	private AlertDialog alertDialog;
	private ArrayAdapter<String> nextNodeAdapter;
	/**
	 * New-transactor field of the latest dialog; it stays null until a dialog has been opened,
	 * which is why onResume checks it.
	 */
	private TextView flow_NewTransactor;

	/**
	 * Message 0 redraws the list. Message 1 reloads everything after a transactor change.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				adapter.notifyDataSetChanged();
				break;
			case 1:
				initData();
				break;
			default:
				break;
			}
		}
	};
	private PageData pageData = new PageData();
	private PageData pd = new PageData();
	int pageNum = 1;
	private ArrayList nextNodeData = new ArrayList();
	/**
	 * Set in onResume from the picked user and sent by sumitChangeData; it stays 0 if no user was
	 * picked.
	 */
	private int transactorId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.workflow_transact_process);

		wService = new WorkFlowService(WorkFlowTransactProcessActivity.this);
		Intent intent = getIntent();
		// flowId defaults to 0 when absent, while getExtras() returns null for an intent without
		// extras, so the type line needs the extras bundle.
		flowId = intent.getLongExtra("flowId", 0);
		type = intent.getExtras().getInt("type");
		title = intent.getStringExtra("title");

		// The adapter must exist before initData, because handler message 0 calls
		// notifyDataSetChanged on it.
		initView();
		initData();
	}

	/**
	 * 初始化
	 */
	private void initView() {
		adapter = new Adapter(activity);
		setListAdapter(adapter);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// UpdateThread dismisses this dialog once the load is done.
		progressDialog = ProgressDialog.show(activity, "请稍候", "数据加载中...");

		new UpdateThread().start();
	}

	/**
	 * Runs on UpdateThread, not the main thread. It builds the rows, which replace every row of
	 * the list on the main thread.
	 */
	private void initProgressData() {
		final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		Log.d("WF", "编号类型：" + type + "===编号：" + flowId);
		// Both calls use the same type and flowId: the first returns FlowProcessInformation steps,
		// the second a list of maps with opinion and comment that are matched to the steps by
		// index.
		pageData = wService.getWorkflowProgressList(type, flowId);

		pd = wService.getWorkflowProgressListForm(type, flowId);

		if (pageData != null) {
			Log.i("getWorkflowProgressList", "pageData.getList().size()--"
					+ pageData.getList().size());
			for (int i = 0; i < pageData.getList().size(); i++) {
				FlowProcessInformation flowProcessInformation = (FlowProcessInformation) pageData
						.getList().get(i);
				HashMap<String, String> map = new HashMap<String, String>();
				
				map.put("nodeId", flowProcessInformation.getNodeId() + "");
				map.put("transactNode", flowProcessInformation.getTransactNode());
				map.put("applayTime", flowProcessInformation.getApplayTime());

				map.put("receiverTime", flowProcessInformation.getReceiverTime());
				map.put("transactTime", flowProcessInformation.getTransactTime());
				map.put("transactor", flowProcessInformation.getTransactor());
				map.put("flag", flowProcessInformation.getFlag() + "");
				System.out.println("item.getFlag()--"
						+ flowProcessInformation.getFlag());

				// With 3 steps and 2 form maps, the step at index 2 gets an empty opinion and
				// comment. Concatenating with "" turns a null opinion into text, while comment is
				// read with toString().
				if (pd.getList().size() > i) {
					Map flowProcessInformationFrom = (Map) pd.getList().get(i);
					map.put("transactopinion", flowProcessInformationFrom
							.get("opinion")
							+ "");
					map.put("comment", flowProcessInformationFrom
							.get("comment").toString());
				} else {
					map.put("transactopinion", "");
					map.put("comment", "");
				}
				rows.add(map);
			}
		}
		// Rows are built in a local list and swapped in on the main thread, so the adapter never
		// sees a half-filled list; a null pageData empties the list.
		handler.post(new Runnable() {
			public void run() {
				list.clear();
				list.addAll(rows);
				adapter.notifyDataSetChanged();
			}
		});
	}

	private void sumitUrgeData(long nodeId) {
		// A return of 0 counts as failure and is only printed, with nothing shown to the user.
		if (wService.workflowHastenTransact(nodeId) == 0) {
			System.out.println("提交催办出错");
		}
	}

	private void dialog(final TextView change, String flow_Name,
			String flow_OldNextNode, String flow_OldTransactor) {
		// Local dialog shadowing the field; the buttons dismiss this instance.
		final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
		LayoutInflater mInflater = LayoutInflater.from(activity);
		View view = mInflater.inflate(
				R.layout.workflow_transact_process_entrust, null);

		TextView flow_Name_TV = (TextView) view.findViewById(R.id.flow_Name);
		TextView flow_OldNextNode_TV = (TextView) view
				.findViewById(R.id.flow_OldNextNode);
		TextView flow_OldTransactor_TV = (TextView) view
				.findViewById(R.id.flow_OldTransactor);
		flow_NewTransactor = (TextView) view
				.findViewById(R.id.flow_NewTransactor);

		Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);

		flow_Name_TV.setText(flow_Name);
		flow_OldNextNode_TV.setText(flow_OldNextNode);
		flow_OldTransactor_TV.setText(flow_OldTransactor);

		// The clicked field gets a UserListener, and onResume later fills it from
		// Variable.userList.
		flow_NewTransactor.setOnClickListener(new UserListener(activity, 1,
				false, 1));

		alertDialog.setInverseBackgroundForced(true);
		alertDialog.setView(view);

		btn_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				// The change runs on its own thread and then triggers a full reload.
				sumitChangeData();

				alertDialog.dismiss();
			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				alertDialog.dismiss();
			}
		});

		alertDialog.show();
	}
	private void sumitChangeData() {
		new Thread(new Runnable() {
			public void run() {
				// nodeId and transactorId are read when this thread runs, not when OK was pressed.
				wService.workflowChangeTransactor(nodeId, transactorId);
				// Message 1 makes the handler call initData, which shows the progress dialog again
				// and reloads both lists.
				handler.sendEmptyMessage(1);
			}
		}).start();
	}

	@Override
	protected void onResume() {
		// Only the first picked user's name is shown, and the id string from Utils.listToIdString
		// must parse as a single int.
		if (Variable.userList.size() != 0) {
			User user = Variable.userList.get(0);
			if (flow_NewTransactor != null) {
				flow_NewTransactor.setText(user.getUserName());
				transactorId = Integer.parseInt(Utils
						.listToIdString(Variable.userList));
			}
		}
		super.onResume();
	}

	class Adapter extends BaseAdapter {
		Context context;
		
		public Adapter(Context context) {
			this.context = context;
		}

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
			LayoutInflater mInflater = LayoutInflater.from(context);
			// A new view is inflated on every call; convertView is ignored.
			View view = mInflater.inflate(R.layout.workflow_transact_process_item2,
					null);

			TextView step = (TextView) view.findViewById(R.id.workflow_transact_process_step);
			final TextView node = (TextView) view.findViewById(R.id.workflow_transact_process_node);
			final TextView urge = (TextView) view.findViewById(R.id.workflow_transact_process_urge);
			final TextView change = (TextView) view.findViewById(R.id.workflow_transact_process_change);
			final TextView transacttime = (TextView) view.findViewById(R.id.workflow_transact_process_transacttime);
			final TextView transactor = (TextView) view.findViewById(R.id.workflow_transact_process_transactor);
			final TextView transactopinion = (TextView) view .findViewById(R.id.workflow_transact_process_transactopinion);
			LinearLayout transactOpinionLayout = (LinearLayout)view.findViewById(R.id.workflow_transact_process_transactopinion_layout);
			TextView comment =  (TextView)view.findViewById(R.id.workflow_transact_process_comment);
			
			final String nodeId_ = (String) list.get(position).get("nodeId");
			// Every drawn row writes its id here, so the field holds whichever row was drawn last.
			nodeId = Long.parseLong(nodeId_);
			
			final String transactor_ = list.get(position).get("transactor");
			final String transactNode_ = list.get(position).get("transactNode");
			final String urge_ = list.get(position).get("urge");
			final String change_ = list.get(position).get("change");
			final String transacttime_ = list.get(position).get("transactTime");
			final String transacttopinion_ = list.get(position).get("transactopinion");
			final String comment_ =  list.get(position).get("comment");
			
			step.setText("步骤" + (position + 1));
			urge.setText("催办");
			// Example: flag 6 matches both checks below, so urge and change turn red and
			// clickable; flag 0 leaves both plain with no listeners.
			flag = Integer.parseInt(list.get(position).get("flag"));
			
			if (flag == FLAG_URGE || flag == FLAG_Double) {
				urge.setTextColor(Color.RED);
				urge.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The urge request is sent only after the user confirms the dialog.
						Utils.showDialog2(context, "确定要催办吗", "提示", new Runnable(){

							@Override
							public void run() {
								sumitUrgeData(Long.parseLong(nodeId_)); // 提交催办
							}
							
						});
						
					}
				});
			}

			change.setText("换人");
			if (flag == FLAG_CHANGE || flag == FLAG_Double) {
				change.setTextColor(Color.RED);
				change.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// the node to reassign is the one of the clicked row
						nodeId = Long.parseLong(nodeId_);
						dialog(change, title, transactNode_, transactor_); // 弹出dialog
					}
				});
			}
			
			transacttime.setText(transacttime_);
			node.setText(transactNode_);
			transactor.setText(transactor_);
			
			transactopinion.setText(transacttopinion_);

			comment.setText(comment_);
			// An empty comment, which every step without a matching form map has, hides the
			// opinion layout.
			if(comment_.equals(""))
				transactOpinionLayout.setVisibility(View.GONE);
			return view;
		}

	}


	/**
	 * Loads the rows off the main thread; the main thread swaps them into the list and redraws
	 * in one step.
	 */
	class UpdateThread extends Thread {
		public void run() {
			initProgressData();
			// The post in initProgressData was queued before this message, so the swap runs before
			// this redraw.
			handler.sendEmptyMessage(0);
			progressDialog.dismiss();
		}
	}
}
