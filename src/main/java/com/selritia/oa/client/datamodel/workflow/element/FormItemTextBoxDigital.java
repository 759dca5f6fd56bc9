/*
 * Builds a numeric text field that records its text in the shared dataCollect array at the slot
 * named by the item number; required items also get a length check and number-format or range
 * checks.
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
import com.selritia.oa.client.util.workflow.ContentValueCompare;
import com.selritia.oa.client.util.workflow.ContentValueLength;
import com.selritia.oa.client.util.workflow.ContentValueSave;
import com.selritia.oa.client.util.workflow.ContentVerificationUtil;

public class FormItemTextBoxDigital extends FormItemBase {

	Context context;
	FormItem item;
	String[] dataCollect;
	View view;

	public FormItemTextBoxDigital(Context context, FormItem item) {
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

		// Required items get the length watcher and an initial dataCollect entry, either the
		// default text or "null_error" when it is empty, because the default was set before
		// ContentValueSave is attached and that watcher never sees it.
		if (item.getIsRequired() == 1) {
			tv_required.setVisibility(View.VISIBLE);

			et.addTextChangedListener(new ContentValueLength(item
					.getFieldLength(), et));

			if (et.getText().toString() == null || et.getText().toString().length() == 0) {
				dataCollect[Integer.parseInt(view.getTag() + "")] = "null_error";
			} else {
				dataCollect[Integer.parseInt((String) view.getTag())] = et
						.getText().toString();
			}

			if (item.getIsCheck() == 1) {
				// When focus leaves the field, text that fails isDigital is cleared and an error
				// is shown.
				et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (!hasFocus) {
							boolean flag = new ContentVerificationUtil()
									.isDigital(et.getText().toString());
							if (!flag) {
								et.setError("数字 格式不正确");
								et.setText("");
							}
						}
					}
				});

				if (item.getInputType() == 2) {
					// 控制数值文本框的数字的输入范围
					String message = "请输入" + item.getMinValue() + "到"
							+ item.getMaxValue() + "的任意值";
					// A view holds one focus listener, so for input type 2 this range check
					// replaces the digit check above; with min 1 and max 100 the message reads
					// "请输入1到100的任意值".
					et.setOnFocusChangeListener(new ContentValueCompare(et,
							item.getMaxValue(), item.getMinValue(), message));
				}
			}
		}

		// Attached for every item, required or not, and last, after the default text is already in
		// place.
		et.addTextChangedListener(new ContentValueSave(dataCollect,
				(String) view.getTag(), item.getIsRequired()));

		return view;
	}

	@Override
	public String getValue() {

		return null;
	}

}
