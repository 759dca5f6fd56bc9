/*
 * Hosts three tabs, and each tab's content is a separate activity: the apply list, the pending
 * list and the search screen. Radio buttons drive the switching, with each checked button
 * selecting its tab by tag. The activity adds itself to the App's activity list every time it
 * resumes.
 */
package com.selritia.oa.client.activity.workflow;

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
import com.selritia.oa.client.util.workflow.FlowUtil;

import java.util.ArrayList;

/**
 * 表单
 */
public class WorkFlowActivity extends TabActivity implements
                                                CompoundButton.OnCheckedChangeListener,
                                                TabHost.OnTabChangeListener {

    private LocalActivityManager manager = null;
    RadioGroup mRadioGroup;
    private ArrayList<View> listViews; // Tab页面列表
    private CustomTabHost mHost;
    private int msgNum = 0;
    private Intent mApplyIntent;
    private Intent mPendingIntent;
    private Intent mSerchIntent;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    private App app;
    private boolean noChangeTab = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.workflow);
        app = (App) getApplicationContext();

        mApplyIntent = new Intent(this, WorkFlowApplyActivity.class);
        mPendingIntent = new Intent(this, WorkFlowPendingActivity.class);
        mSerchIntent = new Intent(this, WorkFlowSearchActivity.class);

        setupIntent();
        initRadios();
    }

    /**
     * Tags "msg_recv", "msg_send" and "msg_write" hold the apply, pending and search activities in
     * that order; onCheckedChanged switches by the same strings, so renaming a tag means changing
     * both places.
     */
    private void setupIntent() {
        mHost = (CustomTabHost) this.findViewById(android.R.id.tabhost);

        TabHost localTabHost = this.mHost;

        localTabHost.addTab(buildTabSpec("msg_recv",
                R.string.message_recv, R.drawable.addd,
                this.mApplyIntent));

        localTabHost.addTab(buildTabSpec("msg_send",
                R.string.message_send, R.drawable.mail_write,
                this.mPendingIntent));

        localTabHost.addTab(buildTabSpec("msg_write",
                R.string.message_write,
                R.drawable.tab_button_bg, this.mSerchIntent));
    }

    /**
     * Each button gets this activity as its listener and the group gets none, so tab changes come
     * only through onCheckedChanged.
     */
    private void initRadios() {
        this.mRadioGroup = ((RadioGroup) findViewById(R.id.mail_rb));

        ((RadioButton) findViewById(R.id.mail_rb_recv))
                .setOnCheckedChangeListener(this);

        ((RadioButton) findViewById(R.id.mail_rb_send))
                .setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.mail_rb_write))
                .setOnCheckedChangeListener(this);

    }

    private View getView(String id, Intent intent) {
        return manager.startActivity(id, intent).getDecorView();
    }

    /**
     * The content is an Intent, so the TabHost starts that activity inside the tab instead of
     * inflating a view.
     */
    private TabHost.TabSpec
            buildTabSpec(String tag, int resLabel, int resIcon,
                    final Intent content) {
        return this.mHost
                .newTabSpec(tag)
                .setIndicator(getString(resLabel),
                        getResources().getDrawable(resIcon)).setContent(
                        content);
    }

    public void onCheckedChanged(CompoundButton compoundButton,
            boolean paramBoolean) {
        // A button that becomes unchecked also calls back, with false; acting only on true
        // switches tabs once per change.
        if (paramBoolean) {
            switch (compoundButton.getId()) {
            case R.id.mail_rb_recv:
                this.mHost.setCurrentTabByTag("msg_recv");
                break;

            case R.id.mail_rb_send:
                this.mHost.setCurrentTabByTag("msg_send");
                break;
            case R.id.mail_rb_write:
                this.mHost.setCurrentTabByTag("msg_write");
                break;
            }
        }
    }

    /**
     * Present to satisfy TabHost.OnTabChangeListener, and it does nothing.
     */
    public void onTabChanged(String tabId) {
    };

    protected void onResume() {
        // Adds this activity to app.aList if it is not already there.
        FlowUtil.addActivity(this.app.aList, this);
        super.onResume();
    };
}
