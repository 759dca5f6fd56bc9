/*
 * Hosts the document module's four sub-screens (apply, pending, search, supervise) as tabs of a
 * CustomTabHost, switched by a row of radio buttons rather than by the tab widget. onCreate builds
 * one Intent per sub-activity, hooks the radios, adds the tabs, then applies theme resources. A
 * checked radio selects the tab whose tag matches, so the tag strings in setupIntent and
 * onCheckedChanged must stay identical. The launching intent's "num" extra picks the starting tab.
 */
package com.selritia.oa.client.activity.document;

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

public class DocumentActivity extends TabActivity implements CompoundButton.OnCheckedChangeListener, TabHost.OnTabChangeListener {
	private Intent mApplyIntent;
	/** CustomTabHost对象. */
	private CustomTabHost mHost;
	private Intent mPendingIntent;
	
	private Intent mSerchIntent;
	
	private Intent mSuperviseIntent;
	
	RadioGroup mRadioGroup;
	
	/**
	 * Theme source copied from Global; initTheme swaps in this app's own resources when Global has
	 * none.
	 */
	private Resources themeResources = null;
	/**
	 * Package name passed to getIdentifier so theme drawables and colors are resolved by name
	 * inside that package.
	 */
	private String pkgName = "";

	/**
	 * 创建.
	 * 
	 * @param savedInstanceState
	 *            the saved instance state
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);
		setContentView(R.layout.document);
		// The four content intents must exist before setupIntent, which hands them to addTab.
		mApplyIntent = new Intent(this, DocumentApplyActivity.class);
		mPendingIntent = new Intent(this, DocumentPendingActivity.class);
		mSerchIntent = new Intent(this, DocumentSearchActivity.class);
		mSuperviseIntent = new Intent(this, DocumentSuperviseActivity.class);
		initAppContext();
		// initRadios runs before setupIntent, so when "num" is nonzero the setChecked(true) on the
		// pending button already reaches onCheckedChanged and selects the pending tab by tag; the
		// setChecked(false) call arrives with false and is ignored.
		initRadios();
		setupIntent();
		// initTheme runs last, once the views from the document layout exist; it is also where
		// mRadioGroup is looked up.
		initTheme();
	}

	private void initAppContext(){
		themeResources = Global.themeResources;
		pkgName = Global.pkgName;
	}
	
	private void initTheme(){
		if(themeResources == null)themeResources = getResources(); 
		// Each themed resource is resolved by name, type and package, so a theme package must
		// provide the same names, e.g. "bg" of type Global.DRAWABLE.
		findViewById(R.id.document).setBackgroundDrawable(themeResources.getDrawable(themeResources.getIdentifier("bg", Global.DRAWABLE, pkgName)));
		// For the district "四川" both tab dividers are hidden.
		if(Global.districtName.equals("四川")){
			((ImageView)findViewById(R.id.tab_divider_1)).setVisibility(View.GONE);
			((ImageView)findViewById(R.id.tab_divider_2)).setVisibility(View.GONE);
		}
		mRadioGroup = (RadioGroup)findViewById(R.id.document_rb);
		RadioButton rb1 = (RadioButton)findViewById(R.id.document_rb_apply);
		RadioButton rb2 = (RadioButton)findViewById(R.id.document_rb_pending);
		RadioButton rb3 = (RadioButton)findViewById(R.id.document_rb_serch);
		mRadioGroup.setBackgroundDrawable(themeResources.getDrawable(themeResources.getIdentifier("tab_radiogroup_bg", Global.DRAWABLE,pkgName)));
		rb1.setBackgroundDrawable(themeResources.getDrawable(themeResources.getIdentifier("tab_button_bg",Global.DRAWABLE,pkgName)));
		rb1.setCompoundDrawables(null, themeResources.getDrawable(themeResources.getIdentifier("mail_receive",Global.DRAWABLE,pkgName)), null, null);
		// A missing or malformed "text_selecter2" color list is only logged; the button whose
		// lookup failed and those after it keep their layout text colors.
		try {
			rb1.setTextColor(ColorStateList.createFromXml(themeResources, themeResources.getXml(themeResources.getIdentifier("text_selecter2", Global.COLOR, pkgName))));
			rb2.setTextColor(ColorStateList.createFromXml(themeResources, themeResources.getXml(themeResources.getIdentifier("text_selecter2", Global.COLOR, pkgName))));
			rb3.setTextColor(ColorStateList.createFromXml(themeResources, themeResources.getXml(themeResources.getIdentifier("text_selecter2", Global.COLOR, pkgName))));
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		Drawable topDrawable1 = themeResources.getDrawable(themeResources.getIdentifier("dispatch_write",Global.DRAWABLE,pkgName));
		Drawable topDrawable2 = themeResources.getDrawable(themeResources.getIdentifier("dispatch_pending",Global.DRAWABLE,pkgName));
		Drawable topDrawable3 = themeResources.getDrawable(themeResources.getIdentifier("dispatch_search",Global.DRAWABLE,pkgName));
		// All three icons take the pending icon's minimum width and height as bounds;
		// setCompoundDrawables draws using existing bounds, so these calls must come before it.
		topDrawable1.setBounds(0,0,topDrawable2.getMinimumWidth(),topDrawable2.getMinimumHeight()); 
		topDrawable2.setBounds(0,0,topDrawable2.getMinimumWidth(),topDrawable2.getMinimumHeight()); 
		topDrawable3.setBounds(0, 0, topDrawable2.getMinimumWidth(), topDrawable2.getMinimumHeight()); 
		// This replaces the background and top icon given to rb1 a few lines above, now with the
		// sized icon.
		rb1.setBackgroundDrawable(themeResources.getDrawable(themeResources.getIdentifier("tab_button_bg",Global.DRAWABLE,pkgName)));
		rb1.setCompoundDrawables(null, topDrawable1, null, null);
		rb2.setBackgroundDrawable(themeResources.getDrawable(themeResources.getIdentifier("tab_button_bg",Global.DRAWABLE,pkgName)));
		rb2.setCompoundDrawables(null, topDrawable2, null, null);
		rb3.setBackgroundDrawable(themeResources.getDrawable(themeResources.getIdentifier("tab_button_bg",Global.DRAWABLE,pkgName)));
		rb3.setCompoundDrawables(null, topDrawable3, null, null);
	}
	/**
	 * 初始化菜单按钮.
	 */
	private void initRadios() {
		((RadioButton) findViewById(R.id.document_rb_apply))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.document_rb_pending))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.document_rb_serch))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.document_rb_supervise))
				.setOnCheckedChangeListener(this);
	}

	/**
	 * Setup intent.
	 */
	private void setupIntent() {
		// The cast requires the view with id android.R.id.tabhost in the layout to be a
		// CustomTabHost.
		mHost = (CustomTabHost) findViewById(android.R.id.tabhost);
		CustomTabHost localTabHost = mHost;
		// Insertion order fixes the indexes: 0 apply, 1 pending, 2 search, 3 supervise;
		// setCurrentTab(1) below depends on it.
		localTabHost.addTab(buildTabSpec("dispatch_apply", R.string.message_recv,
				R.drawable.addd, mApplyIntent));
		localTabHost.addTab(buildTabSpec("dispatch_pending", R.string.message_send,
				R.drawable.mail_write, mPendingIntent));
		localTabHost.addTab(buildTabSpec("dispatch_serch", R.string.message_draft,
				R.drawable.addd, mSerchIntent));
		localTabHost.addTab(buildTabSpec("dispatch_supervise", R.string.message_draft,
				R.drawable.addd, mSuperviseIntent));
		// The launching intent must carry an Integer "num" extra; a missing extras bundle or key
		// fails here. Example: num 3 opens on the pending tab, num 0 stays on apply.
		int num = (Integer)getIntent().getExtras().get("num");
		if(num != 0){
			localTabHost.setCurrentTab(1);
			((RadioButton) findViewById(R.id.document_rb_apply)).setChecked(false);
			((RadioButton) findViewById(R.id.document_rb_pending)).setChecked(true);
		}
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
		// Label and icon come from this app's resources, not from themeResources.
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
		// Unchecking events arrive with false and are ignored, so each change selects one tab
		// once.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.document_rb_apply:
				mHost.setCurrentTabByTag("dispatch_apply");
				break;
			case R.id.document_rb_pending:
				mHost.setCurrentTabByTag("dispatch_pending");
				break;
			case R.id.document_rb_serch:
				mHost.setCurrentTabByTag("dispatch_serch");
				break;
			case R.id.document_rb_supervise:
				mHost.setCurrentTabByTag("dispatch_supervise");
				break;
			default:
				break;
			}
		}
	}

	/**
	 * No handling is needed here; tab selection is driven from onCheckedChanged.
	 */
	@Override
	public void onTabChanged(String tabId) {
	}
}
