/*
 * Lets the user pick who handles each next node of a workflow step, then submits that step.
 * onCreate reads the flow number, step, current node, title and a JSON node array from the Intent,
 * and a background thread posts code 1002 so the main-thread handler turns the nodes into rows in
 * list. Each row shows either a fixed transactor text or a spinner of candidates, and a change
 * button opens UserSelectActivity. onResume copies the picked users back into the row at
 * Variable.index. summit checks the rows off the main thread, calls
 * UserWorkFlowService.summitNextStep, and reports through handler codes 1001, 1003 and 1004.
 */
package com.selritia.oa.client.activity.userworkflow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
 * 办流程，选择办理人
 */
public class UserWorkFlowPendingCompleteActivity extends Activity {
	private Activity activity;
	private Adapter adapter;
	private ListView listView;
	private Button submit;
	/**
	 * Rows the adapter draws and summit sends, one map per node with keys transactorCount, nodeId,
	 * flag, isChangeTransactor, nodeName, transactor and transactorId.
	 */
	private List<Map> list = new ArrayList<Map>();//修改数据用
	/**
	 * Holds the same map objects as list, so spinner edits made through list show up here too;
	 * onResume rebuilds list from it after a user pick.
	 */
	private List<Map> listCopy = new ArrayList<Map>();
	private App app;
	private String flowNumStr;
	private int stepNum=1;
	private int currentNodeId=0;
	private String title;
	/**
	 * Runs on the main thread, so the worker threads post result codes here instead of touching
	 * views themselves.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1001:
				Utils.showToast(activity, "办理成功");
				Intent intent=new Intent(activity,UserWorkFlowActivity.class);
				intent.putExtra("index", 1);
				startActivity(intent);
				FlowUtil.deleteActivity(app.transactList);
				break;
			case 1002:
				initTransactData();
				adapter.notifyDataSetChanged();
				break;
			// The submit thread returns before its own dismissProgressDialog call when a row is
			// empty, so the dialog must be closed here.
			case 1003:
				Utils.dismissProgressDialog();
				Utils.showToast(activity, "办理人不能为空...");
				break;
			case 1004:
				Utils.showToast(activity, "提交失败...");
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Candidate names and ids per row, split from the comma-joined node fields, kept index-aligned
	 * with list so getView can look them up by position.
	 */
	List<String[]> transactorNameList = new ArrayList<String[]>();
	List<String[]> transactorIdList = new ArrayList<String[]>();

	private List<Map<String, Object>> nodes = new ArrayList<Map<String, Object>>();

	private boolean isFull[] = null;

	private UserWorkFlowService uService = new UserWorkFlowService(activity);
	private String data;
	private String transactorId = "";
	private int nodeId;
	
	private Button cancel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        ActivityOperate.getAppManager().addActivity(this);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.userworkflow_apply_complete);
		activity = this;
		app = (App) getApplicationContext();
		TopBar topbar = new TopBar(this);
		topbar.bindData();
		Intent intent = getIntent();
		flowNumStr=intent.getStringExtra("flowNumStr");
		// Gson reads JSON numbers into Object slots as Double, which is why initTransactData
		// parses every numeric field through Double.
		nodes = StringToList(intent.getStringExtra("nodes"));
		title = intent.getStringExtra("title");
		stepNum = intent.getIntExtra("stepNum", 1);
		currentNodeId = intent.getIntExtra("nodeId", 0);		
		initView();
		initData();
	}

	/**
	 * json转换为list
	 * @param datas json字符串
	 */
	private List<HashMap> stringToList(String datas){
		Gson gson = new Gson();
		Type type = new TypeToken<List<HashMap>>(){}.getType();
		List<HashMap>  list = (List<HashMap>)gson.fromJson(datas,type);
		return list;
	}
	
	private void initView() {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(title);
		listView =(ListView)findViewById(R.id.listView);
		adapter = new Adapter();
		listView.setAdapter(adapter);
		
		submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				summit();
			}
		});
		
		cancel = (Button) findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FlowUtil.deleteActivity(app.transactList);
				startActivity(new Intent(activity, UserWorkFlowActivity.class));
			}
		});
	}

	private void initData() {
		Utils.showProgressDialog(activity, "请稍候", "数据加载中...");
		new UpdateThread().start();
	}
	
    /** 更新数据线程 */
    class UpdateThread extends Thread {
            @Override
            public void run() {      
            	// Runs off the main thread. Code 1002 builds the rows on the main thread and tells
            	// the adapter to redraw.
                handler.sendEmptyMessage(1002);
                Utils.dismissProgressDialog();
            }
    }

	/**
	 * Turns each parsed node into a row map and appends it, along with its split name and id
	 * arrays, to list and the two parallel lists. It only appends and never clears, so running it
	 * a second time would duplicate every row.
	 */
	private void initTransactData() {
		if (nodes != null) {
			int count = nodes.size();
			for (int i = 0; i < count; i++) {
				Map<String, Object> node = nodes.get(i);
				Map map = new HashMap();				
				String nodeIdStr = "" + node.get("nodeId");
				String flagStr = "" + node.get("flag");
				String transactorCountStr="" + node.get("transactorCount");
				String isChangeTransactorStr = "" + node.get("isChangeTransactor");
				// Example: a JSON nodeId of 3 arrives as Double 3.0, becomes the string "3.0", and
				// parses and truncates to 3. A missing key gives the string "null", and
				// parseDouble throws on that.
				int nodeId = (int) Double.parseDouble(nodeIdStr);
				int flag = (int) Double.parseDouble(flagStr);
				int transactorCount=(int) Double.parseDouble(transactorCountStr);
				int isChangeTransactor = (int) Double.parseDouble(isChangeTransactorStr);
				String transactors = "" + node.get("transactor");
				String transactorIds = "" + node.get("transactorId");
				// For the transactor string "A,B" with ids "5,7", the row gets names {"A","B"} and
				// ids {"5","7"}; the position of each name matches the position of its id.
				String[] transactorNameArray = transactors.split(",");
				String[] transactorIdArray = transactorIds.split(",");
				
				map.put("transactorCount", transactorCount);
				map.put("nodeId", nodeId);
				map.put("flag", flag);
				map.put("isChangeTransactor", isChangeTransactor);
				map.put("nodeName", node.get("nodeName"));
				map.put("transactor",transactors);
				// Rows that are not single-person (count not 1, flag not 1) start with the
				// activity-wide transactorId field. Every other row starts empty until the spinner
				// or a user pick fills it.
				if(transactorCount!=1&&flag!=1){//多办理人的，传入一个固定的办理人id
					map.put("transactorId",transactorId);
				}else{
					map.put("transactorId","");
				}
				list.add(map);
				transactorNameList.add(transactorNameArray);
				transactorIdList.add(transactorIdArray);				
			}
			// Copies references rather than maps, so both lists point at the same row objects.
			for(int i=0;i<list.size();i++){
				listCopy.add(list.get(i));
			}
		}
	}

	class Adapter extends BaseAdapter {
		// ids用于临时存放下拉列表中id字符串数组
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row on every call and ignores convertView, so spinner listeners and
			// selections are rebuilt on each redraw.
			View view = View.inflate(activity, R.layout.userworkflow_apply_complete_item, null);
			TextView description_tv = (TextView) view.findViewById(R.id.description);
			TextView nextNode = (TextView) view.findViewById(R.id.nextNode);
			TextView transactor = (TextView) view.findViewById(R.id.transactor);
			RelativeLayout spinner_relativelayout = (RelativeLayout) view.findViewById(R.id.transactor_sp_relativelayout);
			Spinner transactor_spinner = (Spinner) view.findViewById(R.id.transactor_spinner);

			Button button = (Button) view.findViewById(R.id.change);
			
			Map map = list.get(position);
			// 办理人总人数
			final int  transactorCount = Integer.parseInt(""+map.get("transactorCount"));			
			//办理区间，0为多人办理，1为单人办理
			final int flag=Integer.parseInt("" + map.get("flag"));
			String transactorStr = map.get("transactor").toString();//办理人的名称，用“，”隔开
			String transactorIdStr = map.get("transactorId").toString();//办理人的id，用“，”隔开
			
			// The spinner appears only when flag is 0 and more than one candidate exists.
			// Otherwise the joined name string is shown as plain text.
			if(flag==0&&transactorCount>1){//多人---下拉
				spinner_relativelayout.setVisibility(View.VISIBLE);
				transactor.setVisibility(View.GONE);
				
				initTransactorSpinner(transactor_spinner,position);
			}else{
				spinner_relativelayout.setVisibility(View.GONE);
				transactor.setVisibility(View.VISIBLE);
				transactor.setText(transactorStr);
			}
			
			nextNode.setText(map.get("nodeName").toString());
			
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean isCompetence= true;
					// Changing transactors needs the lowest bit of Global.userWorkFlowCompetence.
					// A row with a transactor count of 0 may be changed without it.
					if ((Global.userWorkFlowCompetence & 1) != 1) {
						isCompetence= false;
					}
					System.out.println("Global.userWorkFlowCompetence----"+Global.userWorkFlowCompetence);
					System.out.println("isCompetence--"+isCompetence);
					if (transactorCount == 0) {
						changeTransactor(position);
					} else if (isCompetence) {
						changeTransactor(position);
					}else{
						Utils.showToast(activity, "不允许更换办理人");
					}
				}

				/**
				 * 更换办理人
				 * @param position 条目位置
				 */
				private void changeTransactor(int position) {
					// Marks the row so that summit later requires a non-empty transactor for it.
					list.get(position).put("isChangeTransactor", 1);
					Intent intent = new Intent();
					intent.setClass(activity, UserSelectActivity.class);
					intent.putExtra("flag", 1);
					// UserSelectActivity gets the row position; onResume later reads the chosen
					// users and the row index back from Variable.
					intent.putExtra("index", position);
					startActivity(intent);
					
				}
				
			});
			
			return view;
		}
		
		/**
		 * 初始化下拉列表
		 * @param sp 下拉列表控件
		 * @param position 条目位置
		 */
		private void initTransactorSpinner(Spinner sp,final int  position) {
			// Shows the names for this row, while the listener below maps the chosen index into
			// the id array for the same row.
			ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(activity, R.layout.spinner, transactorNameList.get(position));			
			spinnerAdapter.setDropDownViewResource(R.layout.dropdownlist);
			sp.setAdapter(spinnerAdapter);
			String current = "" + list.get(position).get("transactorId");
			// With ids {"5","7"}, current "5" selects index 0. Current "" shows index 0, and the
			// first callback stores "5". Current "9,11", a joined pick from onResume, is not
			// found, so index 0 is shown but the skip flag swallows the first callback and the
			// picked ids are kept.
			int sel = Arrays.asList(transactorIdList.get(position)).indexOf(current);
			final boolean[] skip = {sel < 0 && !"".equals(current)};
			sp.setSelection(sel < 0 ? 0 : sel);
			sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1, int p, long id) {
					// A Spinner fires onItemSelected for its initial selection; skipping that one
					// call stops the displayed first entry from overwriting ids that are not among
					// the candidates.
					if (skip[0]) {
						skip[0] = false;
						return;
					}
					String transactorIdStr = transactorIdList.get(position)[p];
					list.get(position).put("transactorId", transactorIdStr);
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
					
				}
			});
			
		}

	}
	
	
	/**
	 * 提交下一步流程
	 */
	private void summit() {
		Utils.showProgressDialog(activity, "请稍候", "正在提交中...");
		new Thread() {
			@Override
			public void run() {
				// Builds isFull afresh on each submit: rows marked as changed need a non-empty
				// transactor, and every other row passes.
				int size = list.size();
				isFull = new boolean[size];
				for (int i = 0; i < list.size(); i++) {	
					if (Integer.parseInt(""+list.get(i).get("isChangeTransactor"))==1) {
						if("".equals(list.get(i).get("transactor"))){
							isFull[i] = false;
						}else{
							isFull[i] = true;
						}
					}else{
						isFull[i] = true;
					}
				}
				for (int j = 0; j < isFull.length; j++) {
					if (!isFull[j]) {
						handler.sendEmptyMessage(1003);// 办理人不能为空
						return;
					}
				}
				// Sends list as edited by the spinners and user picks; a result of 1 counts as
				// success, and any other value posts 1004.
				int result = uService.summitNextStep(flowNumStr, stepNum, currentNodeId, list);
				if(result==1){//发送成功
					handler.sendEmptyMessage(1001);
				}else{
					handler.sendEmptyMessage(1004);
				}
				Utils.dismissProgressDialog();
				}
		}.start();
	}
	
	/**
	 * json转换为list
	 * @param data json字符串
	 */
	private List<Map<String,Object>> StringToList(String data){
		Gson gson = new Gson();
		Type type = new TypeToken<List<Map<String,Object>>>(){}.getType();
		List<Map<String,Object>>  list = (List<Map<String,Object>>)gson.fromJson(data,type);
		return list;
	}
	
    /**
     * Parses a JSON string into a single Node object through Gson.
     */
    private Node StringToList2(String data){
		Gson gson = new Gson();
		Type type = new TypeToken<Node>(){}.getType();
		Node node = (Node) gson.fromJson(data,type);
		return node;
	}
	
	@Override
	protected void onResume() {
		// A non-empty Variable.userList means the user selection screen has just returned. The
		// first user's name and all the selected ids, joined into a string, go into the row at
		// Variable.index.
		if(Variable.userList.size()!=0){
			list.clear();
			User user=Variable.userList.get(0);
			listCopy.get(Variable.index).put("transactor", user.getUserName());
			listCopy.get(Variable.index).put("transactorId", Utils.listToIdString(Variable.userList));
			for(int i=0;i<listCopy.size();i++){
				list.add(listCopy.get(i));
			}
			// Cleared so that a later resume does not apply the same pick again.
			Variable.userList.clear();
			adapter.notifyDataSetChanged();
		}
		// Adds this activity to app.transactList, the list that the success and cancel paths hand
		// to FlowUtil.deleteActivity.
		FlowUtil.addActivity(app.transactList, activity);
		super.onResume();
	}
}
