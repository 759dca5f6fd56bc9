/*
 * Hosts the work report screens as three tabs (writing, sent list and received list), switched by
 * three radio buttons. onCreate builds the three activity intents before setupIntent adds the
 * tabs, and the check listener maps each newly checked button to its tab tag. The launching Intent
 * must carry an Integer extra "num"; a non-zero value opens the screen on the received tab.
 */
package com.selritia.oa.client.activity.report;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.util.ui.CustomTabHost;
import com.selritia.oa.client.util.workflow.ActivityOperate;

/**
 * 工作汇报
 */
public class WorkReportActivity extends TabActivity implements
		CompoundButton.OnCheckedChangeListener,
		TabHost.OnTabChangeListener {
	
	private CustomTabHost mHost;
	private Intent	mWriteIntent;
	private Intent  mSendIntent;
	private Intent	mRecvIntent;
	
	private int currentTabID = 0;

	/**
	 * 创建函数
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);
		setContentView(R.layout.report);

		mWriteIntent = new Intent(this, ReportWriteActivity.class);
		mSendIntent = new Intent(this, ReportSendListActivity.class);
		mRecvIntent = new Intent(this, ReportReceiveListActivity.class);

		initRadios();
		setupIntent();
	}
	
	/**
	 * 初始化RadioButton值
	 */
	private void initRadios()
	{
		((RadioButton) findViewById(R.id.message_rb_write)).setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.message_rb_send)).setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.message_rb_recv)).setOnCheckedChangeListener(this);
	}
	
	/**
	 * 初始化Tab值
	 */
	private void setupIntent() {
		this.mHost = ((CustomTabHost)findViewById(android.R.id.tabhost));

		TabHost localTabHost = this.mHost;

		localTabHost.addTab(buildTabSpec("msg_write", R.string.message_write, R.drawable.tab_button_bg, mWriteIntent));
		localTabHost.addTab(buildTabSpec("msg_send", R.string.message_send, R.drawable.mail_write, mSendIntent));
		localTabHost.addTab(buildTabSpec("msg_recv", R.string.message_recv, R.drawable.addd, mRecvIntent));
		
		/*************** num不为0时切换到接收列表  ******************/
		int num= (Integer) this.getIntent().getExtras().get("num");
		// Index 2 is msg_recv, the third tab added, and the radios are flipped to match so the
		// write button does not stay checked.
		if(num!=0){
			localTabHost.setCurrentTab(2);
			((RadioButton) findViewById(R.id.message_rb_write)).setChecked(false);
			((RadioButton)findViewById(R.id.message_rb_recv)).setChecked(true);
		}
	}
	
	/**
	 * 实现接口。选项改变触发的事件
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking the previous radio also calls here, so only the newly checked button switches
		// tabs.
		if (isChecked) {
			// Guards against a check change that arrives before setupIntent has built the host.
			if (this.mHost == null) {
				setupIntent();
			}
			
			switch(buttonView.getId()) {
				case R.id.message_rb_write:
					this.mHost.setCurrentTabByTag("msg_write");
					break;
				case R.id.message_rb_send:
					mSendIntent.setFlags(1);
					this.mHost.setCurrentTabByTag("msg_send");
					break;
				case R.id.message_rb_recv:
					this.mHost.setCurrentTabByTag("msg_recv");
					break;
			}			
		}
	}

	/**
	 * 实现接口。Tab选项改变触发的事件
	 */
	public void onTabChanged(String tabId) {
		
	}

	/**
	 * 新建选项
	 * 
	 * @param tag
	 * @param resLabel
	 * @param resIcon
	 * @param content
	 * @return
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel,
			int resIcon, Intent content) {
		// The label comes from a string resource and the icon from a drawable, and the content is
		// an activity Intent, so each tab runs its own activity.
		return this.mHost
				.newTabSpec(tag)
				.setIndicator(getString(resLabel),
						getResources().getDrawable(resIcon)).setContent(content);
	}
	
}
