/*
 * ListView that, when its scrollbar flag is off, measures itself to the height of all its rows so
 * it can sit inside a scroll container.
 */
package com.selritia.oa.client.util.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 可放在ScrollView中的ListView：不带滚动条时按全部行的高度显示.
 */
public class MyListView extends ListView {

	/**
	 * Defaults to true, which leaves measuring unchanged until setHaveScrollbar(false) is called.
	 */
	private boolean haveScrollbar = true;

	public MyListView(Context context) {
		super(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHaveScrollbar(boolean haveScrollbar) {
		this.haveScrollbar = haveScrollbar;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (!haveScrollbar) {
			// AT_MOST with a huge size lets every row be measured; the shift by 2 keeps the size
			// inside the bits a MeasureSpec leaves beside its two mode bits.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
