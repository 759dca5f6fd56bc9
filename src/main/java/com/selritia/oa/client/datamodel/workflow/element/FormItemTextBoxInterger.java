/*
 * Builds the input row for an integer form field. drawView inflates a label-plus-editor layout,
 * fills it from the FormItem, and attaches watchers that store the text in the shared dataCollect
 * array at the slot given by the item's number. Required items get a length limit and a first
 * value written into their slot. If checking is switched on, they also get a focus-loss integer
 * check. When inputType is 2, that check is instead a minimum-to-maximum range check.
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

/**
 * 文本框 整数
 * 
 */
public class FormItemTextBoxInterger extends FormItemBase {
	private Context context;
	private View view;
	private FormItem item;
	/**
	 * Same array object as App.dataCollect, shared by every form item of the application.
	 */
	private String[] dataCollect;
	public FormItemTextBoxInterger(Context context, FormItem item) {
		super();
		this.context = context;
		this.item = item;
		App app = (App) context.getApplicationContext();
		this.dataCollect=app.dataCollect;
	}

	@Override
	public View drawView() {// 动态生成view
		view = LayoutInflater.from(this.context).inflate(R.layout.formitem_textbox_others, null);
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
			/*长度限制设置*/
			et.addTextChangedListener(new ContentValueLength(item.getFieldLength(), et));
			/*初始化数据与必填判定*/
			if (et.getText().toString() != null
					&& et.getText().toString().length() != 0) {
				// Watchers were not yet attached when the default was set, so the slot is written
				// by hand. For example, item 2 with default "10" gives dataCollect[2] = "10". An
				// empty default stores "null_error".
				this.dataCollect[Integer.parseInt((String) view.getTag())] = et
						.getText().toString();
			} else {
				this.dataCollect[Integer.parseInt("" + view.getTag())] = "null_error";
			}
			/*是否需要审核数据格式*/
			if (item.getIsCheck() == 1) { 
					et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							 if (!hasFocus) {
								 ContentVerificationUtil cvu = new ContentVerificationUtil();
								 boolean value = cvu.isInterger(et.getText().toString());
								 if(!value){
									 et.setError("整数格式不正确");
									 // Clearing the text fires the attached watchers, so the
									 // shared slot follows the empty value.
									 et.setText("");
								 }
								} 
						}});
						/*是否限定大小*/
					if(item.getInputType()==2){
						// With min 1 and max 100 the message reads "请输入1到100的任意值".
						String message = "请输入"+item.getMinValue()+"到"+item.getMaxValue()+"的任意值";
						// A View keeps one focus-change listener, so when inputType is 2 this
						// range listener takes the place of the integer format listener above. The
						// maximum is passed before the minimum.
						et.setOnFocusChangeListener(new ContentValueCompare(et, item.getMaxValue(), item.getMinValue(), message));
					}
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
