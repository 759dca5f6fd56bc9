/*
 * Shows one received mail as four tabs, each a child activity, switched by four radio buttons.
 * onCreate reads the mail id lists and the selected id from the launching intent and publishes the
 * serialized mail on the App object. It then prepares one MailDetailActivity intent and three
 * MailWriteActivity intents that differ only in their flag extra (11, 10 and 12). Radio callbacks
 * reach the tabs through mHost, which setupIntent assigns from getTabHost.
 */
package com.selritia.oa.client.activity.mail;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.config.App;
import com.selritia.oa.client.datamodel.mail.Mail;
import com.selritia.oa.client.util.workflow.ActivityOperate;

import java.util.ArrayList;

public class MailReceiveDetailTab extends TabActivity implements
		CompoundButton.OnCheckedChangeListener {
	private Intent mReplyAllIntent;
	private Intent mReplyIntent;
	private Intent mUsersIntent;
	private Intent mContentIntent;
	private TabHost mHost;

	/**
	 * Passed through unchanged to MailDetailActivity.
	 */
	private ArrayList<String> mailIds = null;
	private ArrayList<String> id4receiveDetail = null;
	/**
	 * Selected mail id, parsed from a string extra and forwarded as a long; it stays -1 until
	 * onCreate parses it.
	 */
	private long id4receiveDetailId = -1;
	private int whereComeWith = -1;
	private int tag;

	private App app;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(MailReceiveDetailTab.this);
		setContentView(R.layout.mail_detail_tab);

		app = (App) this.getApplication();
		Intent intent = getIntent();
		mailIds = intent.getStringArrayListExtra("mail_ids");
		id4receiveDetail = intent.getStringArrayListExtra("id4receiveDetail");
		// The id arrives as a String, so a missing or non-numeric value makes Long.parseLong throw
		// NumberFormatException and onCreate fails.
		Bundle value = intent.getExtras();
		id4receiveDetailId = Long.parseLong(value
				.getString("id4receiveDetailId"));

		Log.d("ddd", "tab页 id:" + id4receiveDetailId);

		// Both values default to -1 when the caller omits them.
		tag = intent.getIntExtra("where", -1);
		whereComeWith = intent.getIntExtra("whereComeWith", -1);

		Log.d("relogin", "receiverTag---whereComeWith---" + whereComeWith);

		// Stored on the Application instance, where other activities in the process can reach it
		// and not only through this intent.
		app.mailItem = (Mail) intent.getSerializableExtra("mail");

		mUsersIntent = new Intent(this, MailWriteActivity.class);
		mUsersIntent.putExtra("flag", 11);

		mReplyIntent = new Intent(this, MailWriteActivity.class);
		mReplyIntent.putExtra("flag", 10);

		mReplyAllIntent = new Intent(this, MailWriteActivity.class);
		mReplyAllIntent.putExtra("flag", 12);

		// Forwards the lists and the parsed id; the receiver must read id4receiveDetailId as a
		// long, not a String.
		mContentIntent = new Intent(this, MailDetailActivity.class);
		mContentIntent.putStringArrayListExtra("mail_ids", mailIds);
		mContentIntent.putStringArrayListExtra("id4receiveDetail",
				id4receiveDetail);
		mContentIntent.putExtra("id4receiveDetailId", id4receiveDetailId);
		mContentIntent.putExtra("whereComeWith", whereComeWith);

		initRadios();
		setupIntent();
	}

	private void initRadios() {
		((RadioButton) findViewById(R.id.mail_content_detail))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.mail_content_replay))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.mail_content_reply_all))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.mail_content_users))
				.setOnCheckedChangeListener(this);
	}

	/**
	 * Maps each radio id to a tab tag added in setupIntent. Only the checked transition acts, so
	 * unchecking the previous button does nothing.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			switch (buttonView.getId()) {
				case R.id.mail_content_users :
					mHost.setCurrentTabByTag("mail_users");
					break;
				case R.id.mail_content_detail :
					mHost.setCurrentTabByTag("mail_detail");
					break;
				case R.id.mail_content_reply_all :
					mHost.setCurrentTabByTag("mail_reply_all");
					break;
				case R.id.mail_content_replay :
					mHost.setCurrentTabByTag("mail_reply");
			}
		}
	}

	private void setupIntent() {
		// Uses the standard TabActivity host, so the layout must define android.R.id.tabhost.
		this.mHost = this.getTabHost();
		final TabHost localTabHost = this.mHost;
		// No tab is selected explicitly, so the first tab added, mail_users with the
		// MailDetailActivity intent, is the one shown first.
		localTabHost.addTab(buildTabSpec("mail_users",
				R.string.message_write, R.drawable.tab_button_bg,
				mContentIntent));
		localTabHost.addTab(buildTabSpec("mail_detail",
				R.string.message_recv, R.drawable.addd, mUsersIntent));
		localTabHost.addTab(buildTabSpec("mail_reply_all",
				R.string.message_recv, R.drawable.addd, mReplyAllIntent));
		localTabHost.addTab(buildTabSpec("mail_reply",
				R.string.message_send, R.drawable.mail_write, mReplyIntent));
	}

	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content) {
		return this.mHost
				.newTabSpec(tag)
				.setIndicator(getString(resLabel),
						getResources().getDrawable(resIcon))
				.setContent(content);
	}
}
