/*
 * Shows a two-tab screen for one workflow item being transacted. The detail tab hosts
 * UserWorkFlowTransactInfoActivity and the process tab hosts UserWorkFlowTransactProcessActivity,
 * and each is started with extras copied from the launching intent. onCreate builds both tab
 * intents, wires two radio buttons, then adds the tabs, which the radio buttons switch between by
 * tag. On resume the screen adds itself to the application's transactList.
 */
package com.selritia.oa.client.activity.userworkflow;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.common.TopBar;
import com.selritia.oa.client.config.App;
import com.selritia.oa.client.datamodel.dispatch.Dispatch;
import com.selritia.oa.client.util.workflow.ActivityOperate;
import com.selritia.oa.client.util.workflow.FlowUtil;

public class UserWorkFlowTransactTab extends TabActivity implements CompoundButton.OnCheckedChangeListener {
	private TabHost mHost;
	private Intent mUsersIntent;
	private Intent mReplyIntent;
	private Intent mContentIntent;
	private Intent mProcessIntent;
	private Dispatch dispatchIntentTmp;
	private Activity activity;
	private App app;
	private int type;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityOperate.getAppManager().addActivity(this);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.userworkflow_detail_tab);
		
		activity = this;
		app = (App) getApplicationContext();
		
		// The "flag" extra falls back to -1 when the caller sent none.
		TopBar topBar = new TopBar(this , getIntent().getIntExtra("flag", -1));
		topBar.bindData();
		final Intent intent = getIntent();
		mContentIntent = new Intent(this, UserWorkFlowTransactInfoActivity.class);
		
		
		
		
		// The content tab gets the flow's name, number, node, node name and step; the process tab
		// below gets the same extras except transactNodeName.
		mContentIntent.putExtra("workflowName", intent.getStringExtra("workflowName"));  
		mContentIntent.putExtra("flowNumStr", intent.getStringExtra("flowNumStr"));
		mContentIntent.putExtra("nodeId", intent.getStringExtra("nodeId"));  
		mContentIntent.putExtra("transactNodeName", intent.getStringExtra("transactNodeName"));
		mContentIntent.putExtra("stepNum", intent.getStringExtra("stepNum"));
		
		mContentIntent.putExtra("type", intent.getIntExtra("type",0));
		mProcessIntent = new Intent(this, UserWorkFlowTransactProcessActivity.class);
		mProcessIntent.putExtra("workflowName", intent.getStringExtra("workflowName")); 
		mProcessIntent.putExtra("flowNumStr", intent.getStringExtra("flowNumStr"));
		mProcessIntent.putExtra("nodeId", intent.getStringExtra("nodeId"));  
		mProcessIntent.putExtra("stepNum", intent.getStringExtra("stepNum"));
		mProcessIntent.putExtra("type", type);
		// initRadios only attaches listeners. mHost is assigned later in setupIntent, before any
		// check change can reach onCheckedChanged, which dereferences it.
		initRadios();
		setupIntent();
	}

	private void initRadios() {
		((RadioButton) findViewById(R.id.dispatch_detail_tab_rb1))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.dispatch_detail_tab_rb4))
				.setOnCheckedChangeListener(this);
	}

	/**
	 * A radio group reports both the button losing its check and the one gaining it, so only the
	 * checked one acts. The tags must match those given in setupIntent.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.dispatch_detail_tab_rb1:
				mHost.setCurrentTabByTag("mail_detail");
				break;
			case R.id.dispatch_detail_tab_rb4:
				mHost.setCurrentTabByTag("mail_process");
				break;
			}
		}
	}

	private void setupIntent() {
		this.mHost = getTabHost();
		TabHost localTabHost = this.mHost;

		// mail_detail is added first, so it is the tab shown when the screen opens.
		localTabHost.addTab(buildTabSpec("mail_detail", R.string.message_recv,
				R.drawable.addd, mContentIntent));

		localTabHost.addTab(buildTabSpec("mail_process",
				R.string.message_process, R.drawable.tab_button_bg,
				mProcessIntent));
	}

	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content) {
		return this.mHost.newTabSpec(tag)
				.setIndicator(getString(resLabel), getResources().getDrawable(resIcon))
				.setContent(content);
	}
	
	@Override
	protected void onResume() {
		// Registers on every resume, before super.onResume runs.
		FlowUtil.addActivity(app.transactList, activity);
		super.onResume();
	}
}
