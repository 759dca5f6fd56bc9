/*
 * Range check on focus loss that passes max and min as strings to FocusChange.setRange and stores
 * the given message as rangeMessage.
 */
package com.selritia.oa.client.util.workflow;

import android.widget.EditText;

/**
 * 失去焦点时验证数值范围，超出范围提示message并清空，即FocusChange的范围验证.
 */
public class ContentValueCompare extends FocusChange {

	public ContentValueCompare(EditText et, int max, int min, String message) {
		super(et);
		setRange(String.valueOf(max), String.valueOf(min));
		rangeMessage = message;
	}
}
