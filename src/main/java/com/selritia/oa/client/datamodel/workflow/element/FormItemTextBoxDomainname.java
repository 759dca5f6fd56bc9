/*
 * Builds a text field for a domain name that records its text in the shared dataCollect array at
 * the slot named by the item number. Required items get a length watcher and an initial entry,
 * plus a domain-name check on focus loss when checking is on.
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
import com.selritia.oa.client.util.workflow.ContentValueLength;
import com.selritia.oa.client.util.workflow.ContentValueSave;
import com.selritia.oa.client.util.workflow.ContentVerificationUtil;

public class FormItemTextBoxDomainname extends FormItemBase {

	Context context;
	FormItem item;
	String[] dataCollect;
	View view;

	public FormItemTextBoxDomainname(Context context, FormItem item) {
		this.context = context;
		this.item = item;
		App app = (App) context.getApplicationContext();
		this.dataCollect = app.dataCollect;
	}

	@Override
	public View drawView() {
		view = LayoutInflater.from(context).inflate(
				R.layout.formitem_textbox_others, null);
		TextView tv = (TextView) view.findViewById(R.id.tv);
		final EditText et = (EditText) view.findViewById(R.id.et);
		TextView tv_required = (TextView) view.findViewById(R.id.tv_required);

		view.setTag(item.getNumber() + "");
		tv.setText(item.getName());
		et.setText(item.getDefaultValue());

		// Only required items are seeded here: the default text is set before any watcher is
		// attached, so ContentValueSave never sees it and it is copied by hand.
		if (item.getIsRequired() == 1) {
			tv_required.setVisibility(View.VISIBLE);
			et.addTextChangedListener(new ContentValueLength(item
					.getFieldLength(), et));

			// 必填项为空时标记为 null_error
			if (et.getText().toString() == null || et.getText().toString().length() == 0) {
				dataCollect[Integer.parseInt(view.getTag() + "")] = "null_error";
			} else {
				dataCollect[Integer.parseInt((String) view.getTag())] = et
						.getText().toString();
			}

			if (item.getIsCheck() == 1) {
				et.addTextChangedListener(new ContentValueLength(item
						.getFieldLength(), et));
				et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// When focus leaves the field, text that isDomainName rejects is cleared
						// and an error is shown.
						if (!hasFocus) {
							boolean flag = new ContentVerificationUtil()
									.isDomainName(et.getText().toString());
							if (!flag) {
								et.setError("域名格式不正确");
								et.setText("");
							}
						}
					}
				});
			}
		}
		// Added for every item and after the initial write, so only later edits reach it.
		et.addTextChangedListener(new ContentValueSave(dataCollect,
				(String) view.getTag(), item.getIsRequired()));

		return view;
	}

	@Override
	public String getValue() {
		return null;
	}
}
