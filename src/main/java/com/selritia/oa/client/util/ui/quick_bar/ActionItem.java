/*
 * Holds the title, icon and click listener of one entry in a quick action popup; every field may
 * stay null.
 */
package com.selritia.oa.client.util.ui.quick_bar;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * QuickActionBar中的一项：图标、标题和点击动作.
 */
public class ActionItem {

	private String title;
	private Drawable icon;
	/**
	 * May be null; QuickActionBar then only dismisses the popup on click.
	 */
	private View.OnClickListener clickListener;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public View.OnClickListener getClickListener() {
		return clickListener;
	}

	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}
}
