/*
 * Fallback form item: it draws an empty view hidden with GONE, so it takes no space in the form,
 * and returns null as its value.
 */
package com.selritia.oa.client.datamodel.userworkflow.element;

import android.content.Context;
import android.view.View;

import com.selritia.oa.client.datamodel.userworkflow.UserFormItem;

public class FormItemDefault extends UserFormItemBase {
	private Context context;
	private UserFormItem item;

	public FormItemDefault(Context context, UserFormItem item) {
		this.context = context;
		this.item = item;
	}

	@Override
	public View drawView() {
		View v = new View(context);
		v.setVisibility(View.GONE);
		return v;
	}

	@Override
	public String getValue() {
		return null;
	}

}
