/*
 * Shows the next workflow nodes passed in as JSON and submits the chosen handler for each one.
 * onCreate reads the flow number, step and node extras. A worker thread then posts message 1002,
 * so the handler builds the row maps in list, with listCopy holding the same maps, and refreshes
 * the adapter. Each row shows either a spinner of candidates or plain text, and a spinner pick or
 * a return from UserSelectActivity through onResume writes the handler back into the row map.
 * Submit checks the rows on a worker thread, calls UserWorkFlowService.summitNextStep with list
 * and reports back through handler codes 1001, 1003 and 1004.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.common.TopBar;
import com.selritia.oa.client.activity.common.Variable;
import com.selritia.oa.client.activity.user.UserSelectActivity;
import com.selritia.oa.client.config.App;
import com.selritia.oa.client.config.Global;
import com.selritia.oa.client.datamodel.user.User;
import com.selritia.oa.client.datamodel.userworkflow.Node;
import com.selritia.oa.client.service.userworkflow.UserWorkFlowService;
import com.selritia.oa.client.util.Utils;
import com.selritia.oa.client.util.workflow.ActivityOperate;
import com.selritia.oa.client.util.workflow.FlowUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 办理申请界面
 */
public class UserWorkFlowApplyCompleteActivity extends Activity {
	private App app;
	private Activity activity;
	private ListView listView;
	private String flowNumStr;// 流水号
	private String data;
	private String title;
	private int nodeId;// 节点id
	private Adapter adapter;
	private Button submit;// 提交
	private Button cancel;// 取消
	/**
	 * Each row map carries transactorCount, nodeId, flag, isChangeTransactor, nodeName, transactor
	 * and transactorId. The adapter reads and edits these maps, and summit sends them as they
	 * stand.
	 */
	private List<Map> list = new ArrayList<Map>();// 节点列表,用于提交
	private List<Map> listCopy = new ArrayList<Map>();// 用于设置更换办理人
	private int stepNum=1;// 下一流程步骤号
	private int currentNodeId=0;// 当前节点号
	
	
	/**
	 * Built with the no-argument constructor while the activity is constructed on the main thread,
	 * so handleMessage runs on that thread and may touch views; the worker threads only send it
	 * message codes.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				Utils.showToast(activity, "提交成功");
				Intent intent=new Intent(activity,UserWorkFlowActivity.class);
				startActivity(intent);
				// This activity registers itself in app.applyList from onResume, so the list
				// handed to FlowUtil here includes it.
				FlowUtil.deleteActivity(app.applyList);
				break;
			case 1002:
				initTransactData();
				adapter.notifyDataSetChanged();
				break;
			case 1003:
				// After sending 1003 the submit thread returns before its own dismiss call, so the
				// dialog is closed here instead.
				Utils.dismissProgressDialog();
				Utils.showToast(activity, "办理人不能为空...");
				break;
			case 1004:
				Utils.showToast(activity, "提交失败...");
				break;
			}
		}
	};
	/**
	 * Parallel to list: entry i holds the comma-split candidate names and ids of row i, and the
	 * spinner for that row matches them by index.
	 */
	List<String[]> transactorNameList=new ArrayList();
	List<String[]> transactorIdList =new ArrayList();
	private List<Map<String, Object>> nodes = new ArrayList<Map<String, Object>>();
	private boolean []isFull=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityOperate.getAppManager().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.userworkflow_apply_complete);
		activity = this;
		app = (App) getApplicationContext();
		
		TopBar topbar = new TopBar(this);
		topbar.bindData();
		Intent intent = getIntent();
		flowNumStr = intent.getStringExtra("flowNumStr");// 流水号
		nodes = StringToList(intent.getStringExtra("nodes"));
		title = intent.getStringExtra("title");// 标题
		// Defaults to step 1 and node 0 when the caller leaves these extras out; both go unchanged
		// to summitNextStep.
		stepNum=intent.getIntExtra("stepNum", 1);//下一流程步骤号
		currentNodeId=intent.getIntExtra("nodeId", 0);//当前节点号
		initView();
		initData();
	}

	private List<HashMap> stringToList(String json) {
		Gson gson = new Gson();
		Type listType = new TypeToken<List<HashMap>>() {
		}.getType();
		List<HashMap> list = gson.fromJson(json, listType);
		return list;
	}

	private void initView() {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(title);
		listView = (ListView) findViewById(R.id.listView);
		adapter = new Adapter();
		listView.setAdapter(adapter);
		
		submit=(Button)findViewById(R.id.submit);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				summit();
			}
		});
		
		cancel=(Button)findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FlowUtil.deleteActivity(app.applyList);
				Intent intent=new Intent(activity,UserWorkFlowActivity.class);
				startActivity(intent);
			}
		});
	}

	private void initData() {
		Utils.showProgressDialog(activity, "请稍候", "数据加载中...");
		new UpdateThread().start();// 开启线程刷新数据
	}

	class UpdateThread extends Thread {
		@Override
		public void run() {
			// The rows are built and the adapter refreshed on the UI thread through the handler.
			handler.sendEmptyMessage(1002);
			// The dialog is dismissed as soon as the message is queued; it does not wait for the
			// handler to build the rows.
			Utils.dismissProgressDialog();
		}
	}

	// 初始化工作流下一节点信息
	private void initTransactData() {
		// nodes is null when the "nodes" extra was absent, because Gson returns null for null
		// input; no rows are built then.
		if (nodes != null) {
			int count = nodes.size();
			for (int i = 0; i < count; i++) {
				Map<String, Object> node = nodes.get(i);
				Map map = new HashMap();
				String nodeIdStr=""+node.get("nodeId");
				String flagStr=""+node.get("flag");
				String transactorCountStr=""+node.get("transactorCount");
				String isChangeTransactorStr=""+node.get("isChangeTransactor");
				Utils.showLog("AAA", "nodeIdStr:"+nodeIdStr);
				
				int nodeId=Integer.parseInt(nodeIdStr);
				// The map holds numbers as Double, so the string reads like "1.0"; parsing it as a
				// double and truncating gives 1. A missing key yields "null", which throws
				// NumberFormatException.
				int flag=(int)Double.parseDouble(flagStr);
				int transactorCount=(int)Double.parseDouble(transactorCountStr);
				int isChangeTransactor=(int)Double.parseDouble(isChangeTransactorStr);
				String transactors = "" + node.get("transactor");
				String transactorIds = "" + node.get("transactorId");
				// Splitting "a,b" gives two entries; an empty string gives one empty entry, and a
				// missing key gives the single entry "null".
				String[] transactorNameArray = transactors.split(",");
				String[] transactorIdArray = transactorIds.split(",");
				map.put("transactorCount", transactorCount);// 办理人数量
				map.put("nodeId", nodeId);// 节点id
				map.put("flag", flag);// 是否并行
				map.put("isChangeTransactor", isChangeTransactor);//是否可更换办理人
				map.put("nodeName", node.get("nodeName"));
				map.put("transactor", transactors);
				// A single-handler or parallel row starts with no chosen id. Otherwise the row
				// takes the transactorId field, which the shown code leaves at its initial empty
				// string, and the id is then written when a spinner entry is selected.
				if (transactorCount == 1 || flag == 1) {
					map.put("transactorId", "");
				} else {
					map.put("transactorId", transactorId);
				}
				list.add(map);
				transactorNameList.add(transactorNameArray);
				transactorIdList.add(transactorIdArray);
			}
			// listCopy receives the same map objects, not copies, so edits made through either
			// list show in both; onResume relies on this when it rebuilds list from listCopy.
			for (int i = 0; i < list.size(); i++) {
				listCopy.add(list.get(i));
			}
		}
	}

	private String transactorId="";

	
	
	/**
	 * 提交下一步办理
	 */
	private void summit(){
		Utils.showProgressDialog(activity, "请稍候", "正在提交中...");
		new Thread(){
			@Override
			public void run() {
				int size=list.size();
				// A row with isChangeTransactor 1, which changeTransactor also sets, must have a
				// non-empty transactor string; any other row passes. The first failing row stops
				// the submit before the service is called.
				isFull=new boolean[size];
				for(int i=0;i<list.size();i++){
					// The stored value is an Integer, so the concatenation yields "0" or "1" and
					// parses cleanly.
					if(Integer.parseInt(""+list.get(i).get("isChangeTransactor"))==1){
						if("".equals(list.get(i).get("transactor"))){
							isFull[i]=false;
						}else{
							isFull[i]=true;
						}
					}else{
						isFull[i]=true;
					}
				}
				for(int j=0;j<isFull.length;j++){
					if(!isFull[j]){
						handler.sendEmptyMessage(1003);
						return;
					}
				}
				// A return of 1 counts as success; any other value is reported as a failure
				// through 1004.
				if(uService.summitNextStep(flowNumStr, stepNum, currentNodeId, list)==1){
					handler.sendEmptyMessage(1001);
				}else{
					handler.sendEmptyMessage(1004);
				}
				Utils.dismissProgressDialog();
			}
		}.start();
	}
	
	

	

	private UserWorkFlowService uService=new UserWorkFlowService(activity);
	class Adapter extends BaseAdapter {
		String[] ids = null;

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
			// A new row view is inflated on every call instead of reusing convertView, so each
			// refresh rebuilds the spinner and listeners from the row map.
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.userworkflow_apply_complete_item, null);

			TextView view1 = (TextView) convertView.findViewById(R.id.description);
			TextView nextNode=(TextView)convertView.findViewById(R.id.nextNode);
			final TextView transactor = (TextView) convertView.findViewById(R.id.transactor);
					final RelativeLayout layout = (RelativeLayout) convertView
					.findViewById(R.id.transactor_sp_relativelayout);
			final Spinner transactorSp = (Spinner) convertView
					.findViewById(R.id.transactor_spinner);

			// 更换办理人按钮
			Button change = (Button) convertView.findViewById(R.id.change);
			final Map map = list.get(position);

			// 办理人数
			final int transactorCount = Integer
					.parseInt("" + map.get("transactorCount"));
			int flag = Integer.parseInt("" + map.get("flag"));
			String transactorStr = map.get("transactor").toString();
			String transactorIdStr = map.get("transactorId").toString();
			Log.d("uw", "是否并行（完成）---"+flag);
			// Only a non-parallel row with several candidates gets a spinner. For example, flag 0
			// with transactorCount 3 shows a three-entry spinner. Flag 1 with count 3 shows the
			// transactor text as is, and so does any row whose count changeTransactor has set to
			// 0.
			if (flag == 0 && transactorCount > 1) {
				layout.setVisibility(View.VISIBLE);
				transactor.setVisibility(View.GONE);
				initTransactorSpinner(transactorSp, position);
			} else {
				layout.setVisibility(View.GONE);
				transactor.setVisibility(View.VISIBLE);
				transactor.setText(transactorStr);
			}
			nextNode.setText(map.get("nodeName").toString());
			

			change.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean isCompetence = true;
					// Bit 0 of the global competence mask grants the change. For example, a mask
					// of 5 (binary 101) allows it, and 4 (binary 100) does not.
					if ((Global.userWorkFlowCompetence & 1) == 1) {
						isCompetence = true;
					} else {
						isCompetence = false;
					}
					// 办理人数为0时可更换，或者有更换办理人权限时可更换
					if (transactorCount == 0) {
						changeTransactor(transactorSp, transactor, position);
					} else if (isCompetence) {
						changeTransactor(transactorSp, transactor, position);
					} else {
						Utils.showToast(activity, "不允许更换办理人");
					}
				}
			});
			return convertView;
		}

		/**
		 * 更换办理人
		 * 
		 * @param sp
		 * @param tv
		 * @param position
		 */
		private void changeTransactor(Spinner sp, TextView tv, int position) {
			sp.setVisibility(View.GONE);
			tv.setVisibility(View.VISIBLE);
			// Marking the row changeable makes summit demand a non-empty transactor, and a count
			// of 0 makes getView show text instead of the spinner.
			list.get(position).put("isChangeTransactor", 1);
			list.get(position).put("transactorCount",0);
			Intent intent = new Intent();
			intent.setClass(activity, UserSelectActivity.class);
			// onResume later reads the selection from Variable.userList and applies it to the row
			// at Variable.index.
			intent.putExtra("flag", 1);// 单选
			intent.putExtra("index", position);
			adapter.notifyDataSetChanged();
			startActivity(intent);
		}

		/**
		 * 初始办理人列表
		 * 
		 * @param sp
		 * @param position
		 */
		private void initTransactorSpinner(Spinner sp, final int position) {
			ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(
					activity, R.layout.spinner,
					transactorNameList.get(position));
			spinnerAdapter.setDropDownViewResource(R.layout.dropdownlist);
			sp.setAdapter(spinnerAdapter);
			// indexOf returns -1 when the row's transactorId is not among the candidate ids, as
			// with the initial empty string, and the spinner then falls back to the first entry.
			int sel = Arrays.asList(transactorIdList.get(position)).indexOf(list.get(position).get("transactorId"));
			sp.setSelection(sel < 0 ? 0 : sel);
			sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int p, long arg3) {
					// The selected position p indexes the id array of the same row, so names and
					// ids must be listed in the same order.
					String id = transactorIdList.get(position)[p];
					Log.v("write", "p---------" + p + "---------id----------"
							+ id);
					list.get(position).put("transactorId", id);
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
		}
	}

	/**
	 * Numbers inside the maps come back as Double, which is why initTransactData parses the flags
	 * through parseDouble.
	 */
	private List<Map<String, Object>> StringToList(String data) {
		Gson gson = new Gson();
		Type listType = new TypeToken<List<Map<String, Object>>>() {
		}.getType();
		List<Map<String, Object>> list = gson.fromJson(data, listType);
		return list;
	}

	/**
	 * Parses one Node object, not a list.
	 */
	private Node StringToList2(String data) {
		Gson gson = new Gson();
		Type listType = new TypeToken<Node>() {
		}.getType();
		Node node = gson.fromJson(data, listType);
		return node;
	}

	@Override
	protected void onResume() {
		// Runs on every resume, including the first. Rows change only when a user list is waiting,
		// and clearing that list afterwards stops a later resume from applying it again.
		if (Variable.userList.size() != 0) {
			for(int i=0;i<list.size();i++){
				Log.d("uus", "transactorId-替换前-list--"+ list.get(i).get("transactorId"));
			}
			// list is emptied and refilled from listCopy in the same order. Since both lists hold
			// the same maps, this keeps the rows and puts the edited row back in its place.
			list.clear();
			// The displayed name comes from the first selected user, while the stored id string is
			// built from the whole selection list.
			User user = Variable.userList.get(0);
			Log.d("uus", "Variable.index---"+Variable.index);
			Log.d("uus", "userId---"+user.getUserId());
			listCopy.get(Variable.index).put("transactor", user.getUserName());
			listCopy.get(Variable.index).put("transactorId",Utils.listToIdString(Variable.userList));
			
			for(int i=0;i<listCopy.size();i++){
				list.add(listCopy.get(i));
				Log.d("uus", "transactorId----"+ list.get(i).get("transactorId"));
			}
			Variable.userList.clear();
			adapter.notifyDataSetChanged();
		}
		FlowUtil.addActivity(app.applyList, activity);
		super.onResume();
	}
	

	/**
	 * The back key is ignored, so the screen is left through the submit or cancel buttons, which
	 * open UserWorkFlowActivity.
	 */
	@Override
	public void onBackPressed() {
		
	}
	
	
}
