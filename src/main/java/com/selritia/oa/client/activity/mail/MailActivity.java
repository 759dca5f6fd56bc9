/*
 * Hosts the mail module as a tab container whose three tabs run the receive list, send list and
 * compose screens as child activities, switched by a row of radio buttons. onCreate builds the
 * three child intents and forwards the caller's "num" extra to the receive list. It then registers
 * the radio listeners, adds the tabs and finally applies optional theme resources taken from
 * Global. The radio listener and the tab setup share mHost, so radio callbacks can only switch
 * tabs once setupIntent has assigned it. When num is 0 the compose tab opens first instead of the
 * receive tab.
 */
package com.selritia.oa.client.activity.mail;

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
 * 
 * 消息模块容器
 */
public class MailActivity extends TabActivity
		implements
			CompoundButton.OnCheckedChangeListener,TabHost.OnTabChangeListener {
	/**
	 * Custom tab host found in the layout under android.R.id.tabhost; onCheckedChanged drives it
	 * by tag, never by index.
	 */
	private CustomTabHost mHost;
	RadioGroup mRadioGroup;
	private Intent mRecvIntent;
	private Intent mSendIntent;
	private Intent mWriteIntent;
	
	/**
	 * Copied from Global in initAppContext; a null value means initTheme keeps the layout's own
	 * backgrounds, icons and text colours.
	 */
	private Resources themeResources = null;
	private String pkgName = "";
	/**
	 * Value of the launching intent's "num" extra; 0, which is also what a missing key yields,
	 * makes setupIntent open the compose tab.
	 */
	private int num = 0;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features can only be requested before
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);
		setContentView(R.layout.mail);

		mRecvIntent = new Intent(this, MailReceiveListActivity.class);
		mSendIntent = new Intent(this, MailSendListActivity.class);
		mWriteIntent = new Intent(this, MailWriteActivity.class);
		// Reads the extras bundle directly, so the launching intent must carry extras; getInt
		// returns 0 when "num" is absent.
		num = getIntent().getExtras().getInt("num");
		mWriteIntent.putExtra("write", 1);
		mWriteIntent.putExtra("flag", 0);
		mRecvIntent.putExtra("num", num);
		// Order matters: listeners are registered before the tabs exist, so the setChecked calls
		// in setupIntent already reach onCheckedChanged. The theme runs last because it reads the
		// fields copied here.
		initAppContext();
		initRadios();
		setupIntent();
		initTheme();
	}
	private void initAppContext(){
		this.themeResources = Global.themeResources;
		this.pkgName = Global.pkgName;
	}

	private void initTheme(){
		mRadioGroup = (RadioGroup) findViewById(R.id.mail_rb);
		RadioButton rb1 = (RadioButton) findViewById(R.id.mail_rb_recv);
		RadioButton rb2 = (RadioButton) findViewById(R.id.mail_rb_send);
		RadioButton rb3 = (RadioButton) findViewById(R.id.mail_rb_write);
		
		// Both tab dividers are hidden only when the configured district name equals this literal;
		// every other district keeps them.
		if(Global.districtName.equals("四川")){
			ImageView tabDivider1 = (ImageView)findViewById(R.id.tab_divider_1);
			tabDivider1.setVisibility(View.GONE);
			ImageView tabDivider2 = (ImageView)findViewById(R.id.tab_divider_2);
			tabDivider2.setVisibility(View.GONE);
		}
		
		if(this.themeResources!=null){
			/* 设置背景 */
			findViewById(R.id.mail_layout).setBackgroundDrawable(themeResources.getDrawable(themeResources.getIdentifier("bg", Global.DRAWABLE, pkgName)));
			
			/* 设置RadioGroup背景 */
			mRadioGroup.setBackgroundDrawable(themeResources.getDrawable(themeResources.getIdentifier("tab_radiogroup_bg", Global.DRAWABLE, pkgName)));
			
			/* 设置RadioButton样式 */
			rb1.setBackgroundDrawable(themeResources.getDrawable(themeResources.getIdentifier("tab_button_bg", Global.DRAWABLE, pkgName)));
			rb1.setCompoundDrawables(null, themeResources.getDrawable(themeResources.getIdentifier("mail_receive", Global.DRAWABLE, pkgName)), null, null);
			// Each button parses its own ColorStateList from the same text_selecter2 colour XML. A
			// parse or read failure is printed and leaves that button and the ones after it with
			// their layout colours.
			try {
				/* 设置字体颜色 */
				rb1.setTextColor(ColorStateList.createFromXml(themeResources, 
						themeResources.getXml(themeResources.getIdentifier("text_selecter2", Global.COLOR, pkgName))));
				rb2.setTextColor(ColorStateList.createFromXml(themeResources, 
						themeResources.getXml(themeResources.getIdentifier("text_selecter2", Global.COLOR, pkgName))));
				rb3.setTextColor(ColorStateList.createFromXml(themeResources, 
						themeResources.getXml(themeResources.getIdentifier("text_selecter2", Global.COLOR, pkgName))));
	        } catch (XmlPullParserException e) {
	                e.printStackTrace();
	        } catch (IOException e) {
	                e.printStackTrace();
	        }
	        Drawable top_receive = themeResources.getDrawable(themeResources.getIdentifier("mail_receive",Global.DRAWABLE, pkgName));
	        Drawable top_send = themeResources.getDrawable(themeResources.getIdentifier("mail_send", Global.DRAWABLE, pkgName));
	        Drawable top_write = themeResources.getDrawable(themeResources.getIdentifier("mail_write", Global.DRAWABLE, pkgName));
	        
	        // All three icons take top_send's minimum size as bounds, so a 48x48 send icon makes
	        // every icon draw at 48x48. setCompoundDrawables draws with exactly these bounds.
	        top_receive.setBounds(0, 0, top_send.getMinimumWidth(), top_send.getMinimumHeight());
	        top_send.setBounds(0, 0, top_send.getMinimumWidth(), top_send.getMinimumHeight());
	        top_write.setBounds(0, 0, top_send.getMinimumWidth(), top_send.getMinimumHeight());
	        
	        // Backgrounds are applied again here together with the now-bounded top icons, for all
	        // three buttons.
	        rb1.setBackgroundDrawable(themeResources.getDrawable(themeResources.getIdentifier("tab_button_bg", Global.DRAWABLE, pkgName)));
			rb1.setCompoundDrawables(null, top_receive, null, null);
			rb2.setBackgroundDrawable(themeResources.getDrawable(themeResources.getIdentifier("tab_button_bg", Global.DRAWABLE, pkgName)));
			rb2.setCompoundDrawables(null, top_send, null, null);
			rb3.setBackgroundDrawable(themeResources.getDrawable(themeResources.getIdentifier("tab_button_bg", Global.DRAWABLE, pkgName)));
			rb3.setCompoundDrawables(null, top_write, null, null);
		}
	}
	
	private void initRadios() {
		mRadioGroup = (RadioGroup) findViewById(R.id.mail_rb);
		((RadioButton) findViewById(R.id.mail_rb_recv)).setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.mail_rb_send)).setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.mail_rb_write)).setOnCheckedChangeListener(this);
	}

	/**
	 * Only the newly checked button acts; the unchecked callback from the previous button is
	 * ignored. The tags must match those added in setupIntent.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			switch (buttonView.getId()) {
				case R.id.mail_rb_recv :
					mHost.setCurrentTabByTag("msg_recv");
					break;
				case R.id.mail_rb_send :
					mHost.setCurrentTabByTag("msg_send");
					break;
				case R.id.mail_rb_write :
					mHost.setCurrentTabByTag("msg_write");
			}
		}
	}

	private void setupIntent() {
		mHost = (CustomTabHost) findViewById(android.R.id.tabhost);
		final TabHost localTabHost = mHost;
		localTabHost.addTab(buildTabSpec("msg_recv", R.string.message_recv,
				R.drawable.addd, mRecvIntent));
		localTabHost.addTab(buildTabSpec("msg_send", R.string.message_send,
				R.drawable.mail_write, mSendIntent));
		localTabHost.addTab(buildTabSpec("msg_write", R.string.message_write,
				R.drawable.tab_button_bg, mWriteIntent));
		// Index 2 is msg_write, the third tab added. Toggling the radios afterwards also fires
		// onCheckedChanged, which selects the same tab by tag and keeps the radio row in step.
		if (num == 0) {
			localTabHost.setCurrentTab(2);
			((RadioButton) findViewById(R.id.mail_rb_recv)).setChecked(false);
			((RadioButton) findViewById(R.id.mail_rb_write)).setChecked(true);
		}
		
	}

	/**
	 * Builds a tab spec whose content starts the given intent as a child activity of the tab host.
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon, final Intent content) {
		return this.mHost.newTabSpec(tag).setIndicator(getString(resLabel), getResources().getDrawable(resIcon)).setContent(content);
	}

	@Override
	public void onTabChanged(String tabId) {
	}
}
