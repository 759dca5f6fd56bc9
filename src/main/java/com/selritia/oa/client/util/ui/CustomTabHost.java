/*
 * TabHost subclass that only forwards the two standard constructors, so layouts can declare it and
 * inflate it like a plain TabHost.
 */
package com.selritia.oa.client.util.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TabHost;

/**
 * 各模块主界面的TabHost（布局中以@android:id/tabhost出现，由RadioGroup切换标签）.
 */
public class CustomTabHost extends TabHost {

	public CustomTabHost(Context context) {
		super(context);
	}

	public CustomTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
