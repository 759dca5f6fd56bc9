/*
 * Renders a free-text form field and keeps its slot in the shared App.dataCollect array current
 * through a TextContentWatcher, with a FocusChange listener on the same box. drawView seeds the
 * slot from the default value, then sets the watcher up with the required rule, the field length
 * and, for display types 1 to 3, a content check, and attaches it last.
 */
package com.selritia.oa.client.datamodel.userworkflow.element;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.config.App;
import com.selritia.oa.client.datamodel.userworkflow.UserFormItem;
import com.selritia.oa.client.util.workflow.FocusChange;
import com.selritia.oa.client.util.workflow.TextContentWatcher;

public class FormItemText extends UserFormItemBase {
	private Context context;
	private UserFormItem item;

	private View view;

	private FocusChange focusChange;
	private TextContentWatcher tWatcher;
	private int itemNumber;
	private int displayType;
	private String[] dataCollect;

	private int isRequired = 0;

	public FormItemText(Context context, UserFormItem item) {
		this.context = context;
		this.item = item;
		App app = ((App) context.getApplicationContext());
		dataCollect = app.dataCollect;
	}

	@Override
	public View drawView() {
		view = LayoutInflater.from(context).inflate(R.layout.formitem_textbox_simple_2, null);

		TextView tv = (TextView) view.findViewById(R.id.tv);
		final EditText et = (EditText) view.findViewById(R.id.et);
		TextView tv_required = (TextView) view.findViewById(R.id.tv_required);

		itemNumber = item.getNumber();
		displayType = item.getDisplayType();
		tv.setText(item.getName() + "");
		// The text is set before any listener is attached, so the watcher does not fire for the
		// default, and the slot is seeded by hand below.
		et.setText(item.getDefaultValue() + "");

		tWatcher = new TextContentWatcher(et);
		focusChange = new FocusChange(et);

		int flag = item.getFlag();
		// Bit 0 of the flag marks a required field; an empty required default is stored as
		// "null_error".
		if ((flag & 1) != 0) {
			isRequired = 1;
			tv_required.setVisibility(View.VISIBLE);

			if (item.getDefaultValue() == null || item.getDefaultValue().length() == 0) {
				dataCollect[itemNumber] = "null_error";
			} else {
				dataCollect[itemNumber] = et.getText().toString();
			}
		} else {
			isRequired = 0;
			dataCollect[itemNumber] = et.getText().toString();
		}

		// 注册是否非空
		tWatcher.setRequired(dataCollect, itemNumber + "", isRequired);

		// 注册输入框长度
		tWatcher.setCharLength(item.getFieldLength());

		// 注册内容校验
		if (displayType == 1) {
			// Type 1 uses the item's own check type. Types 2 and 3 first get a range from the
			// item's max and min, both turned into strings, then pass 2 or 3 as the check type.
			tWatcher.setContentCheck(item.getCheckType(), et.getText().toString());
		} else if (displayType == 2) {
			// 数类括起来最大值最小值
			tWatcher.setRange(item.getMaxValue() + "", item.getMinValue() + "");
			tWatcher.setContentCheck(2, et.getText().toString());

		} else if (displayType == 3) {
			// 数类括起来最大值最小值
			tWatcher.setRange(item.getMaxValue() + "", item.getMinValue() + "");
			tWatcher.setContentCheck(3, et.getText().toString());
		}

		et.addTextChangedListener(tWatcher);
		et.setOnFocusChangeListener(focusChange);

		return view;
	}

	@Override
	public String getValue() {
		// Always null; the value is read from dataCollect.
		return null;
	}

}
