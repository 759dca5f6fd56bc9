/*
 * Builds a large text form field on the same layout as the other text boxes. drawView fills the
 * label and default text from the FormItem and attaches a ContentValueSave watcher that keeps the
 * text in the shared dataCollect array at the slot given by the item's number. Required items show
 * a marker and get a first value written into their slot. No length limit or format check is
 * added.
 */
package com.selritia.oa.client.datamodel.workflow.element;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.config.App;
import com.selritia.oa.client.datamodel.workflow.FormItem;
import com.selritia.oa.client.util.workflow.ContentValueSave;

/**
 * 
 *大文本框
 *
 */
public class FormItemTextField extends FormItemBase {
	private Context context;
	private View view;
	private FormItem item;
	/**
	 * Same array object as App.dataCollect, shared by every form item of the application.
	 */
	private String[] dataCollect;

	public FormItemTextField(Context context, FormItem item) {
		super();
		this.context = context;
		this.item = item;
		App app = (App) context.getApplicationContext();
		this.dataCollect = app.dataCollect;
	}

	@Override
	public View drawView() {// 动态生成view
		view = LayoutInflater.from(this.context).inflate(
				R.layout.formitem_textbox_others, null);
		final TextView tv = (TextView) view.findViewById(R.id.tv);
		final EditText et = (EditText) view.findViewById(R.id.et);
		final TextView tv_required = (TextView) view.findViewById(R.id.tv_required);
		/* 1.为表单项设置index标签 */
		view.setTag(new StringBuilder(String.valueOf(item.getNumber())).toString());
		/* 2.设置TextView的提示信息 */
		tv.setText(item.getName());
		/* 3设置默认值 */
		et.setText(item.getDefaultValue());
		/* 4必填项设置及处理 */
		if (item.getIsRequired() == 1) {
			tv_required.setVisibility(View.VISIBLE);
			/*初始化数据与必填判定*/
			if (et.getText().toString() != null
					&& et.getText().toString().length() != 0) {
				// The watcher is attached only after the default is set, so the slot is written by
				// hand. For example, item 8 with default "note" gives dataCollect[8] = "note". An
				// empty default stores "null_error".
				dataCollect[Integer.parseInt((String) view.getTag())] = et
						.getText().toString();
			} else {
				dataCollect[Integer.parseInt("" + view.getTag())] = "null_error";
			}
		}
		/* 5添加监听器，组织数据入公用数组 */
		et.addTextChangedListener(new ContentValueSave(dataCollect, (String) view.getTag(),item.getIsRequired()));
		return view;
	}

	@Override
	public String getValue() {
		// Always returns null; the value lives in dataCollect.
		return null;
	}
}
