/*
 * Click listener that gives a TextView focus. Both focusable flags are set before requestFocus
 * because the request is refused on a view that is not focusable.
 */
package com.selritia.oa.client.activity.common.listener;

import android.view.View;
import android.widget.TextView;

/**
 * 点击时让文本框获得焦点.
 */
public class FocusableListener implements View.OnClickListener {

	private TextView textView;

	public FocusableListener(TextView textView) {
		this.textView = textView;
	}

	@Override
	public void onClick(View v) {
		textView.setFocusable(true);
		textView.setFocusableInTouchMode(true);
		textView.requestFocus();
	}
}
