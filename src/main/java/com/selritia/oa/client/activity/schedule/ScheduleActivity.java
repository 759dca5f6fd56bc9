/*
 * Puts two tabs in a CustomTabHost, one showing the schedule list activity and one the
 * add-schedule activity, and lets two radio buttons switch between them by tag. onCreate builds
 * both intents before setupIntent, because setupIntent hands them to the tabs as content. mHost is
 * only assigned in setupIntent, after initRadios has attached the listeners, so it is read only
 * when a radio button is checked later.
 */
package com.selritia.oa.client.activity.schedule;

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

public class ScheduleActivity extends TabActivity implements CompoundButton.OnCheckedChangeListener, TabHost.OnTabChangeListener {
    private CustomTabHost mHost;
    private Intent mViewIntent;
    private Intent mAddIntent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 将此activity添加进activity管理中
        ActivityOperate.getAppManager().addActivity(this);
        setContentView(R.layout.schedule);
        mViewIntent = new Intent(this, Schedule4ListActivity.class);
        mAddIntent = new Intent(this, ScheduleAddActivity.class);

        initRadios();
        setupIntent();
    }

    private void initRadios() {
        ((RadioButton) findViewById(R.id.schedule_rb_search)).setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.schedule_rb_add)).setOnCheckedChangeListener(this);
    }

    @Override
    public void onTabChanged(String tabId) {
    }

    // 当单选按钮发生变化,处理事件
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking a button also fires this callback, with false. That call is ignored, so each
        // change switches tabs once, driven by the newly checked button.
        if (isChecked) {
            switch (buttonView.getId()) {
                case R.id.schedule_rb_search:
                    // The tag must match the one given to buildTabSpec in setupIntent, or no tab
                    // is selected.
                    mHost.setCurrentTabByTag("sedchule_search");
                    break;
                case R.id.schedule_rb_add:
                    mHost.setCurrentTabByTag("sedchule_add");
                    break;
            }
        }
    }

    private void setupIntent() {
        this.mHost = (CustomTabHost) findViewById(android.R.id.tabhost);
        TabHost localTabHost = this.mHost;
        // Tabs are added in this order, so the search tab is the first one shown.
        localTabHost.addTab(buildTabSpec("sedchule_search", R.string.message_recv,
                R.drawable.message_unread, mViewIntent));
        localTabHost.addTab(buildTabSpec("sedchule_add", R.string.message_send,
                R.drawable.mail_write, mAddIntent));
    }

    /**
     * Builds a spec whose indicator is the label string plus icon drawable, and whose content is
     * the intent's activity, launched inside the tab.
     */
    private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon, Intent content) {
        return this.mHost.newTabSpec(tag).setIndicator(getString(resLabel),
                getResources().getDrawable(resIcon)).setContent(content);
    }
}
