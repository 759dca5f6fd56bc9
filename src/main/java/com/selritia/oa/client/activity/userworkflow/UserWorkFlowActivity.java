/*
 * Hosts the apply, pending and search workflow screens as three tabs, switched by a row of radio
 * buttons rather than the tab indicators. The caller's index extra picks the starting tab.
 * setupIntent checks the matching radio button before initRadios attaches the listener, so that
 * syncing does not re-enter onCheckedChanged. Once the listener is attached, checking a button
 * selects the tab with the matching tag.
 */
package com.selritia.oa.client.activity.userworkflow;

import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.config.App;
import com.selritia.oa.client.util.ui.CustomTabHost;
import com.selritia.oa.client.util.workflow.ActivityOperate;
import com.selritia.oa.client.util.workflow.FlowUtil;

import java.util.ArrayList;

public class UserWorkFlowActivity extends TabActivity implements
		CompoundButton.OnCheckedChangeListener, TabHost.OnTabChangeListener {
	private ArrayList<View> listViews;
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;

	/**
	 * RadioGroup状态栏
	 */
	RadioGroup mRadioGroup;

	/**
	 * 选项卡
	 */
	private CustomTabHost mHost;

	/**
	 * 申请事项
	 */
	private Intent mApplyIntent;
	/**
	 * 待办事项
	 */
	private Intent mPendingIntent;
	/**
	 * 检索
	 */
	private Intent mSerchIntent;

	private App app;

	/**
	 * 真正负责管理和显示TabHost对应的View
	 */
	private LocalActivityManager manager = null;

	private TabHost localTabHost;
	private boolean noChangeTab = false;
	private int msgNum = 0;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityOperate.getAppManager().addActivity(UserWorkFlowActivity.this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.userworkflow);

		app = (App) getApplicationContext();

		// 申请事项
		mApplyIntent = new Intent(this, UserWorkFlowApplyActivity.class);
		// 待办事项
		mPendingIntent = new Intent(this, UserWorkFlowPendingActivity.class);
		// 检索
		mSerchIntent = new Intent(this, UserWorkFlowSearchActivity.class);

		// 0, 1 and 2 open the apply, pending and search tabs; without the extra the apply tab
		// opens.
		int index = getIntent().getIntExtra("index", 0);

		setupIntent(index);

		initRadios();
	}

	/**
	 * 初始化选项卡
	 */
	private void setupIntent(int index) {

		mHost = (CustomTabHost) this.findViewById(android.R.id.tabhost);
		localTabHost = mHost;

		// The order of addTab sets the indexes used by setCurrentTab: tag msg_recv at 0 holds the
		// apply screen, msg_send at 1 the pending screen, and msg_write at 2 the search screen.
		localTabHost
				.addTab(buildTabSpec("msg_recv", R.string.message_recv,
						R.drawable.addd, mApplyIntent));
		localTabHost.addTab(buildTabSpec("msg_send", R.string.message_send,
				R.drawable.mail_write, mPendingIntent));
		localTabHost.addTab(buildTabSpec("msg_write", R.string.message_write,
				R.drawable.tab_button_bg, mSerchIntent));
		// 默认选中的View
		System.out.println("index----" + index);
		localTabHost.setCurrentTab(index);
		// Only indexes 1 and 2 touch the radios; for 0 the buttons keep the checked state the
		// layout gives them.
		if (index == 1) {
			((RadioButton) findViewById(R.id.mail_rb_recv)).setChecked(false);
			((RadioButton) findViewById(R.id.mail_rb_send)).setChecked(true);
			((RadioButton) findViewById(R.id.mail_rb_write)).setChecked(false);
		} else if (index == 2) {
			((RadioButton) findViewById(R.id.mail_rb_recv)).setChecked(false);
			((RadioButton) findViewById(R.id.mail_rb_send)).setChecked(false);
			((RadioButton) findViewById(R.id.mail_rb_write)).setChecked(true);
		}

	}

	/**
	 * 初始化radio头部选项卡
	 */
	private void initRadios() {
		mRadioGroup = (RadioGroup) findViewById(R.id.mail_rb);

		((RadioButton) findViewById(R.id.mail_rb_recv))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.mail_rb_send))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.mail_rb_write))
				.setOnCheckedChangeListener(this);
	}

	/**
	 * 获得标签页对应的View。
	 * 
	 * @param id
	 *            标签页id
	 * @param intent
	 *            标签对应的View的Intent
	 */
	private View getView(String id, Intent intent) {
		return (View) manager.startActivity(id, intent).getDecorView();
	}

	/**
	 * 监听事件，单击状态栏Radio，所触发的动作
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// Unchecked events are ignored, so only a button that becomes checked switches the tab.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.mail_rb_recv:
				mHost.setCurrentTabByTag("msg_recv");
				break;
			case R.id.mail_rb_send:
				mHost.setCurrentTabByTag("msg_send");
				break;
			case R.id.mail_rb_write:
				mHost.setCurrentTabByTag("msg_write");
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 将Activity形式的tab添加到TabHost中。
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content) {
		// The tab's content is the activity started from the given intent, so each tab runs its
		// own screen.
		return mHost
				.newTabSpec(tag)
				.setIndicator(getString(resLabel), getResources().getDrawable(resIcon))
				.setContent(content);
	}

	/**
	 * 
	 * 切换tab时的处理
	 */
	public void onTabChanged(String arg0) {

	}

	protected void onResume() {
		// Runs on every resume, so FlowUtil is given this activity again each time it returns to
		// the foreground.
		FlowUtil.addActivity(app.aList, UserWorkFlowActivity.this);
		super.onResume();
	}

}
