/*
 * Tab screen with a single "my messages" tab that hosts InfoBackSendListActivity, restyled after
 * layout by initTheme. initTheme takes the theme resources and package name from Global, falls
 * back to the app's resources when no theme is loaded, and sets the background, radio group, tab
 * button and tab icon by drawable name through getThemeDrawable.
 */
package com.selritia.oa.client.activity.infoBack;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.RadioButton;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.config.Global;
import com.selritia.oa.client.util.ui.CustomTabHost;
import com.selritia.oa.client.util.workflow.ActivityOperate;

/**
 * 留言箱: 目前只有"我的留言"(InfoBackSendListActivity)一页
 */
public class InfoBackActivity extends TabActivity {

	/**
	 * Set by initTheme; getThemeDrawable reads it, so initTheme must run before any lookup.
	 */
	private Resources themeResources = null;
	private String pkgName = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);
		setContentView(R.layout.infoback);

		CustomTabHost mHost = (CustomTabHost) findViewById(android.R.id.tabhost);
		mHost.addTab(mHost.newTabSpec("infoback_send")
				.setIndicator("我的留言", getResources().getDrawable(R.drawable.mail_write))
				.setContent(new Intent(this, InfoBackSendListActivity.class)));
		// Runs after setContentView and the tab setup, because it looks up views in that layout.
		initTheme();
	}

	private void initTheme() {
		themeResources = Global.themeResources;
		pkgName = Global.pkgName;
		if (themeResources == null) {
			themeResources = getResources();
		}
		findViewById(R.id.infoback_layout).setBackgroundDrawable(getThemeDrawable("bg"));
		findViewById(R.id.infoback_rb).setBackgroundDrawable(getThemeDrawable("tab_radiogroup_bg"));
		RadioButton rb = (RadioButton) findViewById(R.id.infoback_rb_send);
		rb.setBackgroundDrawable(getThemeDrawable("tab_button_bg"));
		Drawable top = getThemeDrawable("mail_send");
		// setCompoundDrawables draws with the drawable's own bounds, so without setBounds the icon
		// would have empty bounds and not appear.
		top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
		rb.setCompoundDrawables(null, top, null, null);
	}

	private Drawable getThemeDrawable(String name) {
		// getIdentifier returns 0 for an unknown name, and getDrawable(0) throws
		// Resources.NotFoundException, so every name used must exist in the theme package.
		return themeResources.getDrawable(themeResources.getIdentifier(name, Global.DRAWABLE, pkgName));
	}
}
