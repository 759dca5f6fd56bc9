/*
 * Starts a new application from a chosen flow. It reads the flow name and id from the launching
 * intent, then fills a job spinner and a priority spinner from data fetched on a background
 * thread. On the create button it asks the workflow service to create the workflow. Every UI
 * update goes through mHandler: the loader posts the two adapter messages, and a successful create
 * posts POST_USER_WORKFLOW_CREATE. That message checks the title, then posts GOTO_INDEX_ACTIVITY
 * to open the write screen with the workflow number, node and step. The changName field carries
 * the title check between those messages and the next button press.
 */
package com.selritia.oa.client.activity.userworkflow;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.common.TopBar;
import com.selritia.oa.client.activity.common.UserInfo;
import com.selritia.oa.client.config.App;
import com.selritia.oa.client.config.Global;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.datamodel.user.User;
import com.selritia.oa.client.datamodel.userworkflow.UserWorkflowItem;
import com.selritia.oa.client.service.userinfo.UserInfoService;
import com.selritia.oa.client.service.userworkflow.UserWorkFlowService;
import com.selritia.oa.client.util.Utils;
import com.selritia.oa.client.util.workflow.ActivityOperate;
import com.selritia.oa.client.util.workflow.FlowUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的申请---新建申请
 */
public class UserWorkFlowApplyCreateActivity extends Activity{
	
	private Activity activity;
	private App app;
	private TextView flowName;
	private EditText flowTitle;
	private Spinner jobName,priority;
	private Button create,cancel;
	
	private String name;//传过来的流程名称
	private String flowId;
	private String flowPriority;
	private String userJobName;
	private int userJobId;
	private int nodeId;
	/**
	 * Stays -1 until a created workflow supplies its step, which is passed on as the "step" extra.
	 */
	private int stepNum = -1;
	private String workflowNum;
	/**
	 * 0 means the title was accepted or not yet checked, 1 means it was refused; it gates
	 * navigation and makes the next create press re-check instead of creating again.
	 */
	private int changName = 0;
	private int priorityId;
	
	private UserWorkFlowService uService;
	
	private static final int UPDATE_JOB_ADAPTER_DATA = 1001;
	private static final int UPDATE_PRIORITY_ADAPTER_DATA = 1004;
	private static final int POST_USER_WORKFLOW_CREATE = 1002;
	private static final int GOTO_INDEX_ACTIVITY = 1003;
	
	private PageData userInfoPd = new PageData();
	/**
	 * Built with this during field initialisation, before onCreate runs.
	 */
	private UserInfoService userInfoService = new UserInfoService(this);
	/**
	 * Filled from userInfoPd in list order, so a spinner position also indexes that list.
	 */
	private String[] userJobSpinners = null;//所有的职位信息
	private String[] userPrioritySpinners = null;
	
	private String tag = "错误提示--WorkFlowApplyCreateActivity";
	private PageData pd = new PageData();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityOperate.getAppManager().addActivity(this);
		// Has to come before setContentView, or Android throws when the feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.userworkflow_apply_create);
		activity = this;
		uService = new UserWorkFlowService(activity);
		app = (App) getApplicationContext();
		TopBar topbar = new TopBar(this);
		topbar.bindData();
		Intent intent = getIntent();
		// A missing extra leaves the field null; a null flowId makes the parse in the create
		// handler throw.
		name = intent.getStringExtra("flowName");
		flowId = intent.getStringExtra("flowId");
		// initView has to run first because initData reads the views it binds.
		this.initView();
		this.initData();
	}
	

	/**
	 * Allows at most one LoadDataAsyncTask at a time: an earlier task that is not FINISHED makes
	 * the call return without starting another.
	 */
	private void loadDataAsyncTask(){
		Utils.showProgressDialog(activity, "请稍候", "数据加载中...");
		if (loadDataAsyncTask != null){
			AsyncTask.Status status = loadDataAsyncTask.getStatus();
			if(status != AsyncTask.Status.FINISHED){
				return;
			}
		}
		loadDataAsyncTask = new LoadDataAsyncTask();
		loadDataAsyncTask.execute("");
	}
	
	/**
	 * Created on the main thread, so messages posted by the background loader are handled on the
	 * UI thread, where the views may be touched.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_JOB_ADAPTER_DATA:
				initJobSpinner();
				break;
			case UPDATE_PRIORITY_ADAPTER_DATA:				
				initPrioritySpinner();
				priorityAdapter.notifyDataSetChanged();
				break;
				
			case POST_USER_WORKFLOW_CREATE:
				
				Log.d("ww", "workflowNum:"+workflowNum);
				Log.d("ww", "flowTitle:"+flowTitle.getText().toString());
				// A competence value of 3 gives 3 & 2 = 2, so custom titles are allowed; 5 gives 5
				// & 2 = 0, so they are not.
				boolean isCompetence = false;
				// Bit 0x2 of Global.userWorkFlowCompetence allows a custom title. With it, a
				// non-blank title renames the new workflow and a blank one blocks moving on.
				// Without it, a title that differs from the flow name is reset to that name and
				// also blocks moving on; the flow name itself moves on.
				if((Global.userWorkFlowCompetence & 0x2) == 2){
					isCompetence = true;
				}
				System.out.println("Global.userWorkFlowCompetence----"+Global.userWorkFlowCompetence);
				System.out.println("isCompetence--"+isCompetence);
				if(isCompetence){
					if(flowTitle.getText().toString().trim().length()>0){
						uService.userWorkflowRename(workflowNum, flowTitle.getText().toString());
						changName = 0;
					}else{
						Utils.showToast(activity, "标题不能为空");
						changName = 1;
					}
				}else{
					if(!flowTitle.getText().toString().equals(name)){
						Utils.showToast(activity, "未启用自定义流程名称功能");
						flowTitle.setText(name);
						changName = 1;
					}else{
						changName = 0;
					}
				}
				// Navigation is posted as its own message and reads the changName value set just
				// above.
				mHandler.sendEmptyMessage(GOTO_INDEX_ACTIVITY);
				break;
				
			case GOTO_INDEX_ACTIVITY:
				if(changName == 0){
					Intent intent = new Intent(activity, UserWorkFlowApplyWriteActivity.class);
					intent.putExtra("workflowNum", workflowNum);
					intent.putExtra("nodeId", nodeId);
					intent.putExtra("step", stepNum);
					startActivity(intent);
				}
				break;
			}
			
		}
	};
	
	private void initView() {
		flowName = (TextView) findViewById(R.id.workflow_name);
		flowTitle = (EditText) findViewById(R.id.workflow_title);
		priority = (Spinner) findViewById(R.id.workflow_priority_spinner);
		jobName = (Spinner) findViewById(R.id.workflow_job_spinner);
		create = (Button) findViewById(R.id.btn_create);
		cancel = (Button) findViewById(R.id.btn_cancel);
	}
	
	/**
	 * 新建申请
	 */
	private void initData(){
		// The title starts equal to the flow name, so without the custom-title bit an untouched
		// title passes the check.
		flowName.setText(name);
		flowName.setFocusable(false);
		flowTitle.setText(name);
		// The spinners stay empty until the loader's handler messages arrive.
		initUserInfoList();
		
		create.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utils.showLog("sss", "flowId-------"+flowId);
				// After a refused title the workflow made by the earlier press is checked again,
				// not created a second time.
				if(changName == 1){
					mHandler.sendEmptyMessage(POST_USER_WORKFLOW_CREATE);
					return;
				}
				// Runs on the UI thread. userJobId and priorityId are still 0 if no spinner
				// selection has set them.
				UserWorkflowItem item = uService.createWorkflow(Integer.parseInt(flowId),
						UserInfo.departmentId, userJobId, priorityId);
				
				// A null item or an empty workflowNum ends the press silently, with no message
				// posted.
				if(null != item){
					workflowNum = item.getWorkflowNum();
					if(!"".equals(workflowNum)){
						nodeId = item.getNodeId();
						stepNum = item.getStep();
						Utils.showLog("sss", "nodeId-------"+nodeId);
						// The same number, step and node are also stored on the App object for
						// other screens.
						app.workflowNum = workflowNum;
						app.stepNum =  item.getStep();
						app.nodeId = item.getNodeId();
						mHandler.sendEmptyMessage(POST_USER_WORKFLOW_CREATE);
					}
				}
			}
		});
		
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Builds a fresh adapter from userPrioritySpinners, whose order matches pdPriority's list, so
	 * the selected position indexes both.
	 */
	private void initPrioritySpinner(){
		priorityAdapter = new ArrayAdapter<String>(activity,
				R.layout.spinner, userPrioritySpinners);
		priorityAdapter.setDropDownViewResource(R.layout.dropdownlist);
		priority.setAdapter(priorityAdapter);
		priority.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				flowPriority = (String) priority.getItemAtPosition(arg2);
				// The value is turned into a string and parsed, so a missing key becomes "null"
				// and throws NumberFormatException.
				priorityId = Integer.parseInt(""+((Map)pdPriority.getList().get(arg2)).get("priorityId"));
			}
			public void onNothingSelected(AdapterView<?> arg0) {}
		});
	}
	
	private void initUserInfoList() {
		Utils.showProgressDialog(activity, "请稍候", "数据加载中...");
		// User info and priorities are loaded one after the other on this single background
		// thread.
		new getDataThread().start();
	}
	
	@SuppressWarnings("unchecked")
	class getDataThread extends Thread {
		public void run() {
			userInfoPd = userInfoService.getUserInfoList(0);
			getWorkFlowPriority();
			// Sent after the priority fetch, so any priority update message is already queued
			// ahead of it.
			mHandler.sendEmptyMessage(UPDATE_JOB_ADAPTER_DATA);// 更新界面
			Utils.dismissProgressDialog();// 关闭进度条
		}
	}
	
	/**
	 * A null userInfoPd yields a single empty entry, and selecting it leaves userJobId unchanged.
	 */
	private void initJobSpinner() {
		if (userInfoPd != null)
		{
			userJobSpinners = new String[userInfoPd.getList().size()];
			for (int i = 0; i < userInfoPd.getList().size(); i++)
			{
				User u = (User) userInfoPd.getList().get(i);
				userJobSpinners[i] = u.getJobName();
			}
		}else{
			userJobSpinners = new String[]{""};
		}	
		
		ArrayAdapter<String> positionAdapter = new ArrayAdapter<String>(activity, R.layout.spinner, userJobSpinners);
		positionAdapter.setDropDownViewResource(R.layout.dropdownlist);
		jobName.setAdapter(positionAdapter);
		jobName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				userJobName = (String) jobName.getItemAtPosition(arg2);
				if(userInfoPd != null){
					// Position maps straight into the user list because userJobSpinners was built
					// in the same order.
					userJobId = ((User)userInfoPd.getList().get(arg2)).getJobId();
				}
			}
			public void onNothingSelected(AdapterView<?> arg0) {}
		});
	}
	
	LoadDataAsyncTask loadDataAsyncTask = null;
	private ArrayAdapter<String> priorityAdapter = null;
	/**
	 * Fetches only the priority list, off the UI thread.
	 */
	class LoadDataAsyncTask extends AsyncTask<String, Integer, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			getWorkFlowPriority();
			return 1;
		}
	}
	
	private PageData pdPriority = null;
	/**
	 * Rebuilds the priority names and posts an adapter update only when the service returns at
	 * least one priority; a null or empty result posts nothing and leaves the spinner as it was.
	 */
	private void getWorkFlowPriority(){
		pdPriority = uService.getWorkflowPriorityList();
		if(pdPriority != null){
			int size = pdPriority.getList().size();
			userPrioritySpinners = new String[size];
			for (int i = 0; i < size; i++)
			{
				Map<String, Object> item = (Map<String, Object>)pdPriority.getList().get(i);
				// A missing priorityName shows as the text "null".
				userPrioritySpinners[i] = "" + item.get("priorityName");
			}
			if(size == 0){
				return;
			}
			mHandler.sendEmptyMessage(UPDATE_PRIORITY_ADAPTER_DATA);
		}else{
			return;
		}
	}
	
	/**
	 * Gson parses a JSON array string into raw HashMaps; the anonymous TypeToken subclass keeps
	 * the generic list type available at runtime.
	 */
	private List<HashMap> stringToList(String str) {
		Gson gson = new Gson();
		Type listType = new TypeToken<List<HashMap>>() {
		}.getType();
		List<HashMap> list = gson.fromJson(str, listType);
		return list;
	}
	
	@Override
	protected void onResume() {
		// Registers this activity in app.applyList through FlowUtil each time the screen resumes,
		// before the superclass call.
		FlowUtil.addActivity(app.applyList, activity);
		super.onResume();
	}
}
