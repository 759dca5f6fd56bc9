/*
 * Loads a workflow's step-by-step processing history in the background and shows it as a list,
 * from which the user can urge a step's handler or replace that handler. onCreate reads flowNumStr
 * and workflowName from the intent. initData then shows a progress dialog and starts UpdateThread,
 * which runs initProgressData to fetch the return reason and the progress rows and hands the rows
 * to the main thread. The Adapter draws each row from its string map and decodes flag into a state
 * label. A row's urge link calls the service inside a confirm dialog, while its change link stores
 * that row's step, node and transactor in fields and opens dialog. The new handler is chosen
 * through UserListener and read back in onResume into newTransactorId; sumitChangeData then
 * submits the change and sends message 1, so the whole list reloads.
 */
package com.selritia.oa.client.activity.userworkflow;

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
import com.selritia.oa.client.config.App;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.datamodel.user.User;
import com.selritia.oa.client.datamodel.userworkflow.UserWorkflowProcessInformation;
import com.selritia.oa.client.service.dispatch.DispatchService;
import com.selritia.oa.client.service.userworkflow.UserWorkFlowService;
import com.selritia.oa.client.util.Utils;
import com.selritia.oa.client.util.workflow.ActivityOperate;
import com.selritia.oa.client.util.workflow.FlowUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class UserWorkFlowTransactProcessActivity extends ListActivity {
	private App app;
	/**
	 * Rows shown by the adapter, one map per progress step with every value stored as a string; it
	 * is only cleared and refilled inside the Runnable posted from initProgressData, so it changes
	 * on the main thread.
	 */
	private ArrayList<HashMap<String,String>> list = new ArrayList<HashMap<String,String>>();
	private Adapter adapter;
	private UserWorkFlowService uService;
	private Activity activity = this;
	private AlertDialog alertDialog;
	private TextView flow_NewTransactor;
	private ArrayAdapter<String> nextNodeAdapter;
	/**
	 * nodeId, stepNum and oldTransactorId are assigned together only by a row's change link and
	 * read later by sumitChangeData's thread, so they describe the most recently clicked row.
	 */
	private int nodeId;
	private int returnStep;
	private String returnReason;
	private ProgressDialog progressDialog;
	private DispatchService service = new DispatchService(activity);
	/**
	 * Created while the activity is constructed on the main thread, so its messages run there: 0
	 * redraws the list, and 1 reloads everything through initData after a handler change.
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
	private String flowNumStr;
	private PageData pageData = new PageData();
	private PageData pd = new PageData();
	private int stepNum;
	private String workflowName;
	private ArrayList nextNodeData = new ArrayList();
	/**
	 * Zero means no new handler has been picked; dialog resets it to 0, onResume fills it from the
	 * picker result, and the OK button will not submit while it is 0.
	 */
	private int newTransactorId = 0;
	private int oldTransactorId = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 将此activity添加到容器中
		ActivityOperate.getAppManager().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题
		setContentView(R.layout.userworkflow_transact_process);
		uService = new UserWorkFlowService(activity);
		app = (App) getApplicationContext();
		Intent intent = this.getIntent();
		flowNumStr = intent.getStringExtra("flowNumStr");
		workflowName = intent.getStringExtra("workflowName");
		initView();
		initData();
	}
	
	private void initView(){
		adapter = new Adapter(activity);
		this.setListAdapter(adapter);
	}
	private void initData() {
		// Each load shows a fresh modal dialog, which UpdateThread dismisses once the rows are
		// built.
		progressDialog = ProgressDialog.show(activity, "请稍候", "数据加载中...");
		new UpdateThread().start();
	}
	/**
	 * Builds the rows on the worker thread; they replace the list on the UI thread. If the
	 * return-record call yields no rows, returnReason keeps its earlier value.
	 */
	private void initProgressData(){
		final ArrayList<HashMap<String,String>> rows = new ArrayList<HashMap<String,String>>();
		//首先获取该流文件的退回原因
		Log.d("ww","flowNumStr:"+flowNumStr);
		// Only the first returned record's reason is kept; it is later shown under the last row
		// when that row is in the returned state.
		pd = uService.getWorkflowReturnRecordList(flowNumStr, 34);
		if(pd!=null){
			int size = pd.getList().size();
			System.out.println("size--"+size);
			if(size>0){
				UserWorkflowProcessInformation ureturnReason = (UserWorkflowProcessInformation) pd.getList().get(0);
				returnReason = ureturnReason.getReturnReason();
				System.out.println("returnReason---"+returnReason);
			}
		}
		
		// Each progress item becomes one map; numbers and booleans are turned into strings with
		// +"" here and parsed back in getView.
		pageData = uService.getWorkflowProgressList(flowNumStr, 2047);
		if(pageData!=null){
			for (int i = 0; i < pageData.getList().size(); i++) {
				UserWorkflowProcessInformation uProcess = (UserWorkflowProcessInformation) pageData
						.getList().get(i);
				HashMap<String,String> map = new HashMap<String, String>();
				map.put("step", String.valueOf(uProcess.getStep())+"");
				map.put("nodeId", uProcess.getNodeId()+"");
				map.put("transactNode", uProcess.getTransactNode());
				map.put("applayTime", uProcess.getApplayTime());
				map.put("receiverTime", uProcess.getReceiverTime());
				map.put("transactTime", uProcess.getTransactTime());
				map.put("transactorId", uProcess.getTransactorId()+"");
				map.put("transactorName", uProcess.getTransactorName());
				map.put("flag", uProcess.getFlag()+"");
				map.put("isAllowUrge", uProcess.isAllowUrge()+"");
				map.put("isAllowChange", uProcess.isAllowChangeTransactor()+"");
				/*
				 * flag 按位表示办理状态:
				 * 0:流转中,1:通报,2:退回,4:催办,8:委托
				 */
				rows.add(map);
			}
		}
		// Handing the finished rows to the main thread keeps list from changing while the adapter
		// reads it; a null progress result leaves the list empty.
		handler.post(new Runnable() {
			@Override
			public void run() {
				list.clear();
				list.addAll(rows);
				adapter.notifyDataSetChanged();
			}
		});
	}
	/**
	 * 方法:弹出换人对话框
	 * @param title
	 * @param oldNextNode
	 * @param oldTransactor
	 */
	private void dialog(String title,String oldNextNode,String oldTransactor) {
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		// Cleared so that a handler chosen for an earlier change cannot be submitted for this one.
		newTransactorId = 0;
		LayoutInflater inflaterDl = LayoutInflater.from(this);
		View view=inflaterDl.inflate(R.layout.workflow_transact_process_entrust, null);
		TextView flow_Name = (TextView)view.findViewById(R.id.flow_Name);
		TextView flow_OldNextNode = (TextView)view.findViewById(R.id.flow_OldNextNode);
		TextView flow_OldTransactor = (TextView)view.findViewById(R.id.flow_OldTransactor);
		flow_NewTransactor = (TextView)view.findViewById(R.id.flow_NewTransactor);
		Button btn_ok = (Button)view.findViewById(R.id.btn_ok);
		Button btn_cancel = (Button)view.findViewById(R.id.btn_cancel);
		
		flow_Name.setText(title);
		flow_OldNextNode.setText(oldNextNode);
		flow_OldTransactor.setText(oldTransactor);
		// Tapping the new-handler field opens the user picker; its choice comes back through
		// Variable.userList in onResume.
		flow_NewTransactor.setOnClickListener(new UserListener(activity, 1, false, 1));
		alertDialog.setInverseBackgroundForced(true);
		alertDialog.setView(view);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//此处调用上传数据方法
				if(newTransactorId==0){
					Utils.showToast(activity, "办理人不能为空...");
				}else{
					sumitChangeData();
				}
				alertDialog.dismiss();
			}			
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alertDialog.dismiss();
			}			
		});
		alertDialog.show();
	}

	class UpdateThread extends Thread {
		@Override
		public void run() {
			initProgressData();
			// Message 0 redraws once more after the posted rows; the dialog is closed whether or
			// not the service calls returned data.
			handler.sendEmptyMessage(0);
			progressDialog.dismiss();
		}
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
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(context);
			View view = inflater.inflate(R.layout.userworkflow_transact_process_item2, null);
			
			TextView tv_step = (TextView) view.findViewById(R.id.workflow_transact_process_step);
			TextView tv_node = (TextView) view.findViewById(R.id.workflow_transact_process_node);
			TextView tv_urge = (TextView) view.findViewById(R.id.workflow_transact_process_urge);
			TextView tv_change = (TextView) view.findViewById(R.id.workflow_transact_process_change);
			TextView tv_transacttime = (TextView) view.findViewById(R.id.workflow_transact_process_transacttime);
			TextView tv_transactor = (TextView) view.findViewById(R.id.workflow_transact_process_transactor);
			TextView tv_transactState = (TextView)view.findViewById(R.id.workflow_transact_process_transactopinion);
			LinearLayout transactOpinionLayout = (LinearLayout)view.findViewById(R.id.workflow_transact_process_transactopinion_layout);
			TextView tv_comment = (TextView)view.findViewById(R.id.workflow_transact_process_comment);
			
			HashMap map = list.get(position);
			// The string values are parsed back to numbers; for example a map with step "3" and
			// nodeId "12" gives step 3 and nodeId_tmp 12, captured as finals by the click
			// listeners below.
			final int step = Integer.parseInt(""+map.get("step"));
			final String transactorName = ""+map.get("transactorName");
			final String transactNode = ""+map.get("transactNode");
			String transactTime = ""+map.get("transactTime");
			String isAllowUrge = ""+map.get("isAllowUrge");
			String isAllowChange = ""+map.get("isAllowChange");
			final int nodeId_tmp = Integer.parseInt(""+map.get("nodeId"));
			final int transactorId = Integer.parseInt(""+map.get("transactorId")); 
			int flag = Integer.parseInt(""+map.get("flag"));
			// Only the first set bit, checked in the order 1, 2, 4, 8, names the state: flag 6
			// (bits 2 and 4) shows 退回, flag 9 shows 通报, and 0 keeps 流转中.
			String transactState = "流转中";
			if((flag&1)!=0){
				transactState = "通报";
			}else if((flag&2)!=0){
				transactState = "退回";
			}else if((flag&4)!=0){
				transactState = "催办";
			}else if((flag&8)!=0){
				transactState = "委托";
			}
			tv_step.setText("步骤" + step);
			tv_transacttime.setText(transactTime);
			tv_node.setText(transactNode);
			tv_transactor.setText(transactorName);
			tv_transactState.setText("办理状态:"+transactState);
			// The return-reason box is opened only on the last row, and only when that row's state
			// is 退回.
			if(position == (list.size()-1) && "退回".equals(transactState)){
				transactOpinionLayout.setVisibility(View.VISIBLE);
				tv_comment.setText(returnReason);
			}
			// 是否能催办
			tv_urge.setText("催办");
			// The booleans were stored via +"", so the literal "true" marks a row that may be
			// urged; other rows keep the default color and get no click listener.
			if (isAllowUrge.equals("true")) {
				//此处获取到当前节点ID,然后传给催办方法
				tv_urge.setTextColor(Color.RED);
				tv_urge.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Utils.showDialog2(context, "确定要催办吗", "提示", new Runnable(){
							@Override
							public void run() {
								Log.d("ww","flowNumStr--"+flowNumStr);
								Log.d("ww","step--"+step);
								Log.d("ww","nodeId--"+nodeId);
								Log.d("ww","transactorId--"+transactorId);
								// A service result of 0 counts as failure and is reported with a
								// toast; nothing is reloaded after an urge.
								if(0==uService.workflowHastenTransact(flowNumStr, step, nodeId_tmp, transactorId)){
									Utils.showToast(activity, "催办提交失败...");
								}
							}
						});
					}
				});
			}

			// 是否能换人
			tv_change.setText("换人");
			if (isAllowChange.equals("true")) {
				tv_change.setTextColor(Color.RED);
				tv_change.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// These values are stored in fields because the dialog's OK button runs
						// later, and sumitChangeData reads them from there.
						stepNum = step;
						nodeId = nodeId_tmp;
						oldTransactorId = transactorId;
						System.out.println("stepNum-"+stepNum);
						System.out.println("nodeId-"+nodeId);
						dialog(workflowName,transactNode,transactorName);
					}
				});
			}
			return view;
		}
	}
	
	//上传数据
	private void sumitChangeData() {
		// The change call runs off the main thread; message 1 then reloads the whole list whatever
		// the call returned.
		new Thread(new Runnable(){
			@Override
			public void run() {
				uService.workflowChangeTransactor(flowNumStr, stepNum, nodeId, oldTransactorId, newTransactorId);
				// 重新获取数据
				handler.sendEmptyMessage(1);
			}	
		}		
		).start();
	}
	
	@Override
	protected void onResume() {
		// 如果用户资源被选择
		if (Variable.userList.size() != 0) {
			User user = (User) Variable.userList.get(0);
			// 设置控件内容
			if (flow_NewTransactor != null) {
				flow_NewTransactor.setText(user.getUserName());
				// Utils.listToIdString has to yield a single integer string here, since
				// Integer.parseInt throws on anything else.
				newTransactorId = Integer.parseInt(Utils.listToIdString(Variable.userList));
				// 取过即清空, 免得下一个选办理人的界面又拿去用
				Variable.userList.clear();
			}
		}
		// Each resume registers this activity in app.transactList through FlowUtil.
		FlowUtil.addActivity(app.transactList, activity);
		super.onResume();
	}

}
