/*
 * Length limit that sets the character limit on TextContentWatcher and replaces afterTextChanged
 * with an empty body.
 */
package com.selritia.oa.client.util.workflow;

import android.text.Editable;
import android.widget.EditText;

/**
 * 限制输入长度：超长时提示并截断，即TextContentWatcher的长度验证.
 */
public class ContentValueLength extends TextContentWatcher {

	public ContentValueLength(int length, EditText et) {
		super(et);
		setCharLength(length);
	}

	/** 只验证长度，内容由ContentValueSave保存 */
	@Override
	public void afterTextChanged(Editable s) {
	}
}
