/*
 * Shows one Document in two tabs: its content in DocumentDetailActivity and its processing steps
 * in DocumentProcess. The Document arrives as the "document" extra and is forwarded, together with
 * the "search" extra, to the content tab, while only its id goes to the steps tab as "docId". Two
 * radio buttons take the place of the tab widget, each selecting a tab by the tag it was added
 * under.
 */
package com.selritia.oa.client.activity.document;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.common.TopBar;
import com.selritia.oa.client.config.Global;
import com.selritia.oa.client.datamodel.document.Document;
import com.selritia.oa.client.util.workflow.ActivityOperate;

public class DocumentDetailTab extends TabActivity implements
		CompoundButton.OnCheckedChangeListener {
	private Intent mContentIntent;
	private Intent mStepIntent;
	private DocumentSlideButton mSlideButton;
	private TabHost mHost;
	private Document documentTmp;

	private int currentClick = -1;
	/**
	 * Value of the "search" extra, forwarded unchanged to the content tab; null when the extra is
	 * absent.
	 */
	private String isComeFromSearch = "";
	
	private Resources themeResources = null;
	private String pkgName = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);
		setContentView(R.layout.document_detail_tab);
		initAppContext();
		this.mContentIntent = new Intent(this, DocumentDetailActivity.class);
		// The "document" extra must be present, because its id is read a few lines below and that
		// fails on null.
		this.documentTmp = (Document) getIntent().getSerializableExtra(
				"document");
		this.isComeFromSearch = (String) getIntent().getSerializableExtra(
			"search"); 
		// Extras are filled in before setupIntent, which hands these intents to the tabs as
		// content.
		this.mContentIntent.putExtra("document", this.documentTmp);
		this.mContentIntent.putExtra("search", this.isComeFromSearch);
		this.mStepIntent = new Intent(this, DocumentProcess.class);
		this.mStepIntent
				.putExtra("docId", this.documentTmp.getDocumentId());
		this.initRadios();
		this.setupIntent();
		// The background is applied last; initTheme falls back to this app's resources when Global
		// supplied none.
		initTheme();
	}
	private void initTheme(){
		if(themeResources == null)themeResources = getResources(); 
		findViewById(R.id.document_detail_tab).setBackgroundDrawable(themeResources.getDrawable(themeResources.getIdentifier("bg", Global.DRAWABLE, pkgName)));
	}
	private void initAppContext(){
		themeResources = Global.themeResources;
		pkgName = Global.pkgName;
		TopBar topbar = new TopBar(this, themeResources, pkgName);
		// The district "四川" binds the top bar with noticeBindData, all others with bindData.
		if(Global.districtName.equals("四川"))   topbar.noticeBindData();
		else    topbar.bindData();
	}
	private void initRadios() {
		((RadioButton) findViewById(R.id.document_detail_tab_rb1))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.document_detail_tab_rb3))
				.setOnCheckedChangeListener(this);
	}

	/**
	 * Setup intent.
	 */
	private void setupIntent() {
		// getTabHost requires the layout to hold a TabHost with id android.R.id.tabhost.
		this.mHost = getTabHost();
		TabHost localTabHost = this.mHost;
		// Tag "dispatch_apply" holds the content and "dispatch_pending" the steps;
		// onCheckedChanged selects by these same strings.
		localTabHost
				.addTab(buildTabSpec("dispatch_apply", R.string.message_recv,
						R.drawable.addd, this.mContentIntent));
		localTabHost.addTab(buildTabSpec("dispatch_pending",
				R.string.message_send, R.drawable.mail_write, this.mStepIntent));
	}

	/**
	 * Builds the tab spec.
	 * 
	 * @param tag
	 *            the tag
	 * @param resLabel
	 *            the res label
	 * @param resIcon
	 *            the res icon
	 * @param content
	 *            the content
	 * @return the tab host. tab spec
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			Intent content) {
		return this.mHost.newTabSpec(tag).setIndicator(getString(resLabel),
				getResources().getDrawable(resIcon)).setContent(content);
	}

	/**
	 * Catpure the state change of checkable elements.
	 * 
	 * @param buttonView
	 *            the button view
	 * @param isChecked
	 *            status after this change
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only checks act: rb1 shows content, rb3 shows steps, and any other id is ignored.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.document_detail_tab_rb1:
				this.mHost.setCurrentTabByTag("dispatch_apply");
				break;
			case R.id.document_detail_tab_rb3:
				this.mHost.setCurrentTabByTag("dispatch_pending");
				break;
			default:
				break;
			}
		}
	}
}
