/*
 * Builds the message screen as a tab host with four tabs (received, waiting to send, sent and
 * write), each filled by its own activity, and switches tabs when one of the radio buttons is
 * checked. onCreate prepares the four intents, wires the radio listeners, adds the tabs and picks
 * the starting tab, then applies theme drawables and text colors. Theme resources and the package
 * name come from Global, and each themed item is looked up by its resource name. The tab host
 * field is shared with the radio callback and must be assigned before any radio's checked state
 * changes.
 */
package com.selritia.oa.client.activity.message;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.config.Global;
import com.selritia.oa.client.util.ui.CustomTabHost;
import com.selritia.oa.client.util.workflow.ActivityOperate;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 消息
 * 
 */
public class MessageActivity extends TabActivity implements
		CompoundButton.OnCheckedChangeListener, TabHost.OnTabChangeListener {

	/**
	 * Assigned in setupIntent and used by onCheckedChanged, so it is null until setupIntent runs.
	 */
	private CustomTabHost mHost;

	/**
	 * One intent per tab, built in onCreate and handed to buildTabSpec as tab content in
	 * setupIntent.
	 */
	private Intent mRecvIntent;

	private Intent mSendIntent;
	
	private Intent mSendWaitIntent;

	private Intent mWriteIntent;

	RadioGroup mRadioGroup;
	/**
	 * Taken from Global in initAppContext; initTheme falls back to this activity's own resources
	 * when Global has none.
	 */
	private Resources themeResources = null;
	/**
	 * Package in which getIdentifier looks up every themed drawable and color name.
	 */
	private String pkgName = "";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);
		// The layout must be set before initRadios, setupIntent and initTheme look up views in it.
		setContentView(R.layout.message);

		mRecvIntent = new Intent(this, MessageRecvListActivity.class);
		mSendWaitIntent = new Intent(this, MessageSendWaitListActivity.class);
		mSendIntent = new Intent(this, MessageSendListActivity.class);

		// Global.districtName must be non-null here. Every district, 四川 included, gets
		// MessageWriteActivityNew as its write tab, as on the detail screen.
		if(Global.districtName.equals("四川")){
			mWriteIntent = new Intent(this, MessageWriteActivityNew.class);
		}else{
			mWriteIntent = new Intent(this, MessageWriteActivityNew.class);
		}

		// Must run before initTheme, which reads the two fields set here.
		initAppContext();
		
		// Listeners are attached before mHost exists; setupIntent assigns mHost before it checks
		// the write button itself, so the first callback already finds it.
		initRadios();

		setupIntent();
		
		initTheme();

	}


	private void initAppContext() {
		// 初始化各应用资源，如主题等
		themeResources = Global.themeResources;
		pkgName = Global.pkgName;
	}
	
	private void initTheme() {
		// With no theme resources in Global, lookups use this app's resources, still by name
		// within pkgName, so each name used below must exist there.
		if (themeResources == null) {
			themeResources = getResources();
		}

		// 设置背景
		findViewById(R.id.message_rec_list).setBackgroundDrawable(
				themeResources.getDrawable(themeResources.getIdentifier("bg",
						Global.DRAWABLE, pkgName)));
		
		// For 四川 both tab dividers are hidden.
		if(Global.districtName.equals("四川")){
			((ImageView)this.findViewById(R.id.tab_divider_1)).setVisibility(View.GONE);
			((ImageView)this.findViewById(R.id.tab_divider_2)).setVisibility(View.GONE);
		}
		
		mRadioGroup = (RadioGroup) findViewById(R.id.message_rb);
		RadioButton rb1 = (RadioButton) findViewById(R.id.message_rb_recv);
		RadioButton button=(RadioButton) findViewById(R.id.message_rb_send_wait);
		RadioButton rb2 = (RadioButton) findViewById(R.id.message_rb_send);
		RadioButton rb3 = (RadioButton) findViewById(R.id.message_rb_write);
		

		// 设置背景
		mRadioGroup.setBackgroundDrawable(themeResources.getDrawable(themeResources.getIdentifier("tab_radiogroup_bg",
						Global.DRAWABLE, pkgName)));

		rb1.setBackgroundDrawable(themeResources.getDrawable(themeResources.getIdentifier("tab_button_bg", Global.DRAWABLE,
				pkgName)));

		rb1.setCompoundDrawables(null, themeResources.getDrawable(themeResources
				.getIdentifier("mail_receive", Global.DRAWABLE, pkgName)),
				null, null);
		
		// One try covers all three buttons: if reading the selector fails at rb1, rb2 and rb3 also
		// keep their default colors, and the error is only printed.
		try {
			rb1.setTextColor(ColorStateList.createFromXml(themeResources, themeResources.getXml(themeResources.getIdentifier("text_selecter2",Global.COLOR,pkgName) )));
			rb2.setTextColor(ColorStateList.createFromXml(themeResources, themeResources.getXml(themeResources.getIdentifier("text_selecter2",Global.COLOR,pkgName) )));
			rb3.setTextColor(ColorStateList.createFromXml(themeResources, themeResources.getXml(themeResources.getIdentifier("text_selecter2",Global.COLOR,pkgName) )));
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
		
		Drawable topDrawable1 = (Drawable) themeResources.getDrawable(themeResources
				.getIdentifier("mail_receive", Global.DRAWABLE, pkgName));
		Drawable topDrawable2 = (Drawable) themeResources.getDrawable(themeResources
				.getIdentifier("mail_send", Global.DRAWABLE, pkgName));
		Drawable topDrawable3 = (Drawable) themeResources.getDrawable(themeResources
				.getIdentifier("mail_write", Global.DRAWABLE, pkgName));
		// All three icons take mail_send's minimum size as bounds, so they draw at one size;
		// setCompoundDrawables needs bounds already set on each drawable.
		topDrawable1.setBounds(0, 0, topDrawable2.getMinimumWidth(), topDrawable2
				.getMinimumHeight());
		topDrawable2.setBounds(0, 0, topDrawable2.getMinimumWidth(), topDrawable2
				.getMinimumHeight());
		topDrawable3.setBounds(0, 0, topDrawable2.getMinimumWidth(), topDrawable2
				.getMinimumHeight());
		rb1.setBackgroundDrawable(themeResources.getDrawable(themeResources.getIdentifier("tab_button_bg", Global.DRAWABLE,
				pkgName)));
		rb1.setCompoundDrawables(null, topDrawable1, null, null);
		rb2.setBackgroundDrawable(themeResources.getDrawable(themeResources.getIdentifier("tab_button_bg", Global.DRAWABLE,
				pkgName)));
		rb2.setCompoundDrawables(null, topDrawable2, null, null);
		rb3.setBackgroundDrawable(themeResources.getDrawable(themeResources.getIdentifier("tab_button_bg", Global.DRAWABLE,
				pkgName)));
		rb3.setCompoundDrawables(null, topDrawable3, null, null);
	}


	/**
	 * The send-wait radio is wired as well, so all four buttons route to onCheckedChanged.
	 */
	private void initRadios() {
		((RadioButton) findViewById(R.id.message_rb_recv))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.message_rb_send))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.message_rb_write))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.message_rb_send_wait))
		.setOnCheckedChangeListener(this);
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checking a button in the group also unchecks the previous one, which fires a false
		// callback; only the true callback switches tabs.
		if(isChecked){
			
			
			// Each button id maps to a tag added in setupIntent; an id not listed here does
			// nothing.
			switch (buttonView.getId()) {
			case R.id.message_rb_recv:
				mHost.setCurrentTabByTag("msg_recv");
				break;
			case R.id.message_rb_send_wait:
				mSendWaitIntent.setFlags(1);
				mHost.setCurrentTabByTag("msg_send_wait");
				break;
			case R.id.message_rb_send:
				mHost.setCurrentTabByTag("msg_send");
				break;
			case R.id.message_rb_write:
				mHost.setCurrentTabByTag("msg_write");
				break;
			}
		}
	}

	private void setupIntent() {
		// The layout's tab host must carry the platform tabhost id and be a CustomTabHost, or this
		// cast fails.
		mHost = (CustomTabHost) findViewById(android.R.id.tabhost);
		TabHost localTabHost = this.mHost;
		// Tabs are added in the order recv, send_wait, send, write, so their indices run 0 to 3
		// and index 3 is the write tab.
		localTabHost.addTab(buildTabSpec("msg_recv", R.string.message_recv,
				R.drawable.addd, mRecvIntent));

		localTabHost.addTab(buildTabSpec("msg_send_wait",
				R.string.message_send, R.drawable.mail_write, mSendWaitIntent));
		
		localTabHost.addTab(buildTabSpec("msg_send",
				R.string.message_send, R.drawable.mail_write, mSendIntent));
		localTabHost.addTab(buildTabSpec("msg_write", R.string.message_write,
				R.drawable.tab_button_bg, mWriteIntent));

		// The launching intent must carry an Integer extra "num"; with no extras the lookup fails,
		// and a null value fails on unboxing.
		int num = (Integer)getIntent().getExtras().get("num");
		// num 0 opens the write tab: setCurrentTab(3) selects msg_write, and checking the write
		// radio brings the group in line, its callback selecting the same tab again. Any other
		// value leaves the first tab added, msg_recv, current.
		if(num==0){
			
			localTabHost.setCurrentTab(3);
			((RadioButton) findViewById(R.id.message_rb_recv)).setChecked(false);
			((RadioButton) findViewById(R.id.message_rb_write)).setChecked(true);
		}
	}

	/**
	 * Builds one tab from a tag, a label string id, an icon id read from the app's own resources
	 * rather than the theme, and the intent that supplies the tab's content.
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content) {
		return this.mHost.newTabSpec(tag)
				.setIndicator(this.getString(resLabel),
				this.getResources().getDrawable(resIcon)).setContent(content);
	}

	public void onTabChanged(String tabId) {
		
	}
}
