/*
 * Single-tab TabActivity that shows the title bar over DispatchTransactInfoActivity. The content
 * activity receives a copy of this screen's intent with all its extras.
 */
package com.selritia.oa.client.activity.dispatch;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.common.TopBar;
import com.selritia.oa.client.util.workflow.ActivityOperate;

/**
 * 收文办理: 标题栏与办理内容(DispatchTransactInfoActivity), 原样转交 dispatch、transactType、search
 */
public class DispatchTransactTab extends TabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);
		setContentView(R.layout.dispatch_transact_tab);
		new TopBar(this).bindData();
		// The copy carries every extra, and setClass only changes the target, so extras added to
		// this intent before this point, such as "search", reach the content screen.
		Intent content = new Intent(getIntent());
		content.setClass(this, DispatchTransactInfoActivity.class);
		TabHost host = getTabHost();
		host.addTab(host.newTabSpec("dispatch_info").setIndicator("办理").setContent(content));
	}
}
