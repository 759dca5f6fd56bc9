/*
 * Array adapter that shows a string array with the platform's simple spinner item layout.
 */
package com.selritia.oa.client.util.spinner;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * 下拉框适配器（印章界面声明，未使用）.
 */
public class ExampleAdapter extends ArrayAdapter<String> {

	public ExampleAdapter(Context context, String[] items) {
		super(context, android.R.layout.simple_spinner_item, items);
	}
}
