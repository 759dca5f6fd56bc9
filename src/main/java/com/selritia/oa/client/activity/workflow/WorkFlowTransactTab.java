/*
 * Hosts two tabs for a workflow: one for its details (WorkFlowTransactInfoActivity) and one for
 * its process steps (WorkFlowTransactProcessActivity). onCreate reads flowId, nodeId, type and
 * title from the launching intent, builds the content intent for each tab, and then adds the tabs.
 * Two radio buttons switch between the tabs by tag, using the TabHost that setupIntent stores.
 */
package com.selritia.oa.client.activity.workflow;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.common.TopBar;
import com.selritia.oa.client.datamodel.dispatch.Dispatch;

/**
 * 工作流转办信息TAB标签页
 */
public class WorkFlowTransactTab extends TabActivity implements CompoundButton.OnCheckedChangeListener {
    private TabHost mHost;
    private Dispatch dispatchIntentTmp;
    private Intent mContentIntent;
    private Intent mProcessIntent;
    private long flowId;
    private long nodeId;
    private int type;
    private Intent mReplyIntent;
    private Intent mUsersIntent;
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.workflow_detail_tab);
        
        TopBar topBar = new TopBar(this, getIntent().getIntExtra("flag", -1));
        topBar.bindData();
		Intent intent = this.getIntent();
		// Both ids arrive as string extras, so a missing or non-numeric one makes parseLong throw;
		// they are passed on as long extras, which the process activity reads with getLongExtra.
		flowId = Long.parseLong(this.getIntent().getStringExtra("flowId"));
		nodeId = Long.parseLong(this.getIntent().getStringExtra("nodeId"));
		type = intent.getExtras().getInt("type");
		Log.d("WF", "TYPE:"+type+"===ID:"+flowId);
		
		mContentIntent = new Intent(this, WorkFlowTransactInfoActivity.class);
		mContentIntent.putExtra("flowId", flowId);
		// Type is read again with a default of 0; when the extra is present it equals the type
		// field given to the process tab.
		mContentIntent.putExtra("type", intent.getIntExtra("type", 0));
		mContentIntent.putExtra("title", intent.getStringExtra("title"));
		mContentIntent.putExtra("nodeId", nodeId);
		
		// The process tab gets no nodeId; it reads each step's node id from its own loaded rows.
		mProcessIntent = new Intent(this, WorkFlowTransactProcessActivity.class);
		mProcessIntent.putExtra("flowId", flowId);
		mProcessIntent.putExtra("title",  intent.getStringExtra("title"));
		mProcessIntent.putExtra("type", type);
        
        // mHost is assigned in setupIntent, so the radio listeners depend on it having run before
        // a button changes state.
        initRadios();
        setupIntent();
    }
    
    private void initRadios()
    {
    	((RadioButton)findViewById(R.id.dispatch_detail_tab_rb1)).setOnCheckedChangeListener(this);
    	((RadioButton)findViewById(R.id.dispatch_detail_tab_rb4)).setOnCheckedChangeListener(this);
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
    	// Unchecking fires too and is ignored; only the newly checked button selects a tab.
    	if (isChecked)
    	{
        	switch(buttonView.getId())
        	{
	             case R.id.dispatch_detail_tab_rb1:
	                 // These tag strings must match the tags passed to buildTabSpec in
	                 // setupIntent.
	                 mHost.setCurrentTabByTag("mail_detail");
	                 break;
	             case R.id.dispatch_detail_tab_rb4:
	                 mHost.setCurrentTabByTag("mail_process");
	                 break;
        	}
    	}
    }
    
    private void setupIntent() 
    {
        mHost = getTabHost();
        TabHost localTabHost = this.mHost;
        
        localTabHost.addTab(buildTabSpec("mail_detail", R.string.message_recv,R.drawable.addd, mContentIntent));
        localTabHost.addTab(buildTabSpec("mail_process", R.string.message_process,R.drawable.tab_button_bg, mProcessIntent));
    }
    
    private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon, Intent content) 
    {
        // Each tab shows a label from resLabel and an icon from resIcon, and starts the given
        // intent as its content.
        return this.mHost.newTabSpec(tag).setIndicator(getString(resLabel),getResources().getDrawable(resIcon)).setContent(content);
    }
}
