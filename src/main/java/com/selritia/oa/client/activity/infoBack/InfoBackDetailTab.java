/*
 * Shows one message in two tabs, its content and its replies, and passes the same "infoback_id" to
 * both. The two radio buttons act as the tab switcher: onCheckedChanged selects a tab by tag. The
 * tag strings there must match the ones added here.
 */
package com.selritia.oa.client.activity.infoBack;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.util.workflow.ActivityOperate;

/**
 * 留言详细: 内容页(InfoBackRecvActivity)与回复页(InfoBackReplyListActivity)
 */
public class InfoBackDetailTab extends TabActivity implements
		CompoundButton.OnCheckedChangeListener {

	private TabHost mHost;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);
		setContentView(R.layout.infoback_detail_tab);

		// Defaults to -1 when the extra is missing, or when it was put as a type other than long;
		// the value is passed on unchanged to both tabs.
		long id = getIntent().getLongExtra("infoback_id", -1);
		Intent contentIntent = new Intent(this, InfoBackRecvActivity.class);
		contentIntent.putExtra("infoback_id", id);
		Intent replyIntent = new Intent(this, InfoBackReplyListActivity.class);
		replyIntent.putExtra("infoback_id", id);

		((RadioButton) findViewById(R.id.infoback_detail_content))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.infoback_detail_reply))
				.setOnCheckedChangeListener(this);

		// The tags added here are the ones onCheckedChanged switches to.
		mHost = getTabHost();
		mHost.addTab(mHost.newTabSpec("infoback_content")
				.setIndicator("留言内容").setContent(contentIntent));
		mHost.addTab(mHost.newTabSpec("infoback_reply").setIndicator("回复")
				.setContent(replyIntent));
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The button that loses its check also fires, and is ignored here so each switch acts
		// once; any button other than reply selects the content tab.
		if (isChecked) {
			mHost.setCurrentTabByTag(buttonView.getId() == R.id.infoback_detail_reply ? "infoback_reply"
					: "infoback_content");
		}
	}
}
