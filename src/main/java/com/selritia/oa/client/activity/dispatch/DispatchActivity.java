/*
 * Received-document tab screen whose three child activities are switched by bottom radio buttons.
 * RADIOS, TABS and ICONS are parallel, so index i of each describes one tab, and checking a button
 * selects the tab at the same index. The background and icons are looked up by name in
 * Global.pkgName, from Global.themeResources when it is set and otherwise from the app's own
 * resources.
 */
package com.selritia.oa.client.activity.dispatch;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.config.Global;
import com.selritia.oa.client.util.workflow.ActivityOperate;

/**
 * 收文: 待办、已办、监控三个标签, 由底部单选按钮切换
 */
public class DispatchActivity extends TabActivity implements CompoundButton.OnCheckedChangeListener {

	/**
	 * Adding a tab needs matching entries at the same index in all three arrays.
	 */
	private static final int[] RADIOS = { R.id.dispatch_rb_pending, R.id.dispatch_rb_search, R.id.dispatch_rb_monitor };
	private static final Class<?>[] TABS = { DispatchPendingActivity.class, DispatchSearchActivity.class,
			DispatchMonitorActivity.class };
	private static final String[] ICONS = { "dispatch_pending", "dispatch_search", "monitor" };

	private TabHost mHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must stay before setContentView, or Android throws when the feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);
		setContentView(R.layout.dispatch);
		Resources themeResources = Global.themeResources == null ? getResources() : Global.themeResources;
		findViewById(R.id.dispatch).setBackgroundDrawable(
				themeResources.getDrawable(themeResources.getIdentifier("bg", Global.DRAWABLE, Global.pkgName)));
		mHost = getTabHost();
		for (int i = 0; i < TABS.length; i++) {
			// The indicator text is only the index; the visible switching is done through the
			// radio buttons.
			mHost.addTab(mHost.newTabSpec("dispatch_" + i).setIndicator("" + i).setContent(new Intent(this, TABS[i])));
			RadioButton rb = (RadioButton) findViewById(RADIOS[i]);
			Drawable icon = themeResources.getDrawable(themeResources.getIdentifier(ICONS[i], Global.DRAWABLE, Global.pkgName));
			// setCompoundDrawables draws nothing without bounds, so the icon's own minimum size is
			// set first.
			icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
			rb.setCompoundDrawables(null, icon, null, null);
			rb.setOnCheckedChangeListener(this);
		}
		// 面板进入时带待办数, 快捷方式进入时没有
		int num = getIntent().getIntExtra("num", 0);
		// A missing or zero count leaves the pending label unchanged.
		if (num > 0) {
			((RadioButton) findViewById(R.id.dispatch_rb_pending)).setText("待办(" + num + ")");
		}
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the newly checked button switches tabs; unchecked events are ignored.
		if (isChecked) {
			for (int i = 0; i < RADIOS.length; i++) {
				// Example: checking dispatch_rb_monitor matches index 2 and shows
				// DispatchMonitorActivity.
				if (RADIOS[i] == buttonView.getId()) {
					mHost.setCurrentTab(i);
				}
			}
		}
	}
}
