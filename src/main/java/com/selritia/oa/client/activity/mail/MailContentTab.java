/*
 * Registers itself with the shared activity manager on creation and adds no tabs or behaviour of
 * its own; its radio callback does nothing.
 */
package com.selritia.oa.client.activity.mail;

import android.app.TabActivity;
import android.os.Bundle;
import android.widget.CompoundButton;

import com.selritia.oa.client.util.workflow.ActivityOperate;

public class MailContentTab extends TabActivity implements CompoundButton.OnCheckedChangeListener{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		ActivityOperate.getAppManager().addActivity(MailContentTab.this);
	}
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}
}
