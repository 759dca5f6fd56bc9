/*
 * Builds an hours-and-minutes duration field in one of two layouts and keeps its value in the
 * app-wide dataCollect array at index itemNumber. drawView can prefill both boxes from the item's
 * default value before attaching one textWatcher per box. Each watcher limits its box to three
 * characters, checks the digits and range, and updates the shared two-slot record array. It then
 * rewrites the slot as hour:minute, "" or "null_error". Rejected input clears the box and shows a
 * red popup through showError.
 */
package com.selritia.oa.client.datamodel.userworkflow.element;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.config.App;
import com.selritia.oa.client.datamodel.userworkflow.UserFormItem;
import com.selritia.oa.client.util.workflow.ContentVerificationUtil;
import com.selritia.oa.client.util.workflow.DateTimeAndTimeUtil;

/**
 * 用户自定义表单-时间
 */
public class FormItemTime_2 extends UserFormItemBase{
	private View view;
	private EditText hour;
	private EditText min;
	private boolean isRequire=false;
	private DateTimeAndTimeUtil dataDateTimeUtil;
	private int itemNumber;
	private App app;
	/**
	 * Two slots (hour, minute) shared by both watchers; " " marks a blank box.
	 */
	private String[] record;
	private PopupWindow pop;
	private int displayType;
	private UserFormItem item;
	private String [] dataCollect;
	private Context context;
	private SpinnerAdapter spinnerAdapter1;
	private SpinnerAdapter spinnerAdapter2;
	private SpinnerAdapter spinnerAdapter3;
	private int flag;
	
	public FormItemTime_2(Context context, UserFormItem item) {
		this.context=context;
		this.item=item;
		app=(App)context.getApplicationContext();
		dataCollect=app.dataCollect;
		itemNumber=item.getNumber();
		displayType=item.getDisplayType();
	}
	@Override
	public View drawView(){
		flag = item.getFlag();
		// Both layouts use the same view ids, so the lookups below work for either one.
		if(displayType==TIMSPAN_HOUR_MINUTE){
			//时，分
			LayoutInflater inflater= LayoutInflater.from(context);
			view=inflater.inflate(R.layout.formitem_time_hm_1, null);			
		} else if(displayType==TIMSPAN_HOUR_MINUTE_SHORT){
			//时，分(短)
			LayoutInflater inflater= LayoutInflater.from(context);
			view=inflater.inflate(R.layout.formitem_time_hm_short_1, null);
		}
		TextView tv=(TextView)view.findViewById(R.id.tv1);
		TextView tv_required=(TextView)view.findViewById(R.id.tv_required);
		hour=(EditText)view.findViewById(R.id.hour);
		min=(EditText)view.findViewById(R.id.min);
		hour.setInputType(InputType.TYPE_CLASS_NUMBER);
		min.setInputType(InputType.TYPE_CLASS_NUMBER);
		tv.setText(item.getName());
		//判断是否有默认值					
		if(item.getDefaultValue().equals("")){
		}else{
			// The default must contain ':' so that value[1] exists. For " 7:15", the hour part "
			// 7" loses its first character and is trimmed to "7", and the minute becomes "15".
			String[] value = item.getDefaultValue().split(":");
			if(!value[0].equals("") )
			{String text=value[0].subSequence(1, value[0].length()).toString();
			// These setText calls happen before the watchers are attached, so they do not trigger
			// validation.
			hour.setText(text.trim());
			}else{
				// An empty hour or minute part in the default becomes "0".
				hour.setText("0");
			}
			if(!value[1].equals("")){
				min.setText(value[1]);
			}else{
				min.setText("0");
			}
			// This is stored before the watchers are attached; record is filled from the boxes below.
			dataCollect[itemNumber]=hour.getText()+":"+min.getText();
		}
		//判断是否必填项
		if((flag&1) == 1){
			// With no default, drawView writes nothing to dataCollect, so the slot changes only
			// once the user edits a box.
			isRequire = true;
			tv_required.setVisibility(view.VISIBLE);
		}
		// Default values are copied into record, so changing only one field keeps the other.
		record = new String[2];
		// An empty box is stored as the blank marker " ".
		record[0] = hour.getText().length()==0 ? " " : hour.getText().toString();
		record[1] = min.getText().length()==0 ? " " : min.getText().toString();
		// The watchers are attached last, so only user edits pass through them.
		hour.addTextChangedListener(new textWatcher(hour));
		min.addTextChangedListener(new textWatcher(min));
		return view;	
	}
	/**
	 * Returns null; the value lives only in dataCollect.
	 */
	public String getValue(){
		
		return null;

	}
	class textWatcher implements TextWatcher{
		
		private int maxLen = 3;  //设置总长度
		private int len;
		private long num;
		private EditText et;
		public textWatcher(EditText et){
			this.et = et;
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start,
				int count, int after) {
		}

		//在文本改变时被执行，可以用来限制文本的长度
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
			Editable editable = et.getText();
			len = editable.length(); //获取当前的总长度
			// Same three-character cap as the day field: "1234" becomes "123" and the cursor is
			// clamped.
			if(len > maxLen){
				int selEndIndex = Selection.getSelectionEnd(editable);
				String str = editable.toString();
				//截取新字符串
				String newStr = str.substring(0,maxLen);
				et.setText(newStr);
				editable = et.getText();
				//新字符串的长度
				int newLen = editable.length();
				//旧光标位置超过字符串长度
				if(selEndIndex > newLen){
					selEndIndex = editable.length();
				}
				//设置新光标所在的位置
				Selection.setSelection(editable, selEndIndex);
			}
				
		}

		@Override
		public void afterTextChanged(Editable s) {
			String content = s.toString();
			System.out.println("content--:"+content);
			boolean value = new ContentVerificationUtil().isInterger(content);
			if(value || content.length()==0){
				if(!value){
					// Empty text blanks slot 0 for the hour box and slot 1 for the minute box.
					record[et.getId()==R.id.hour ? 0 : 1] = " ";
				} else {
				num = Long.parseLong(content);
				switch(et.getId()){
				case R.id.hour:
					// Hour has no upper bound here; only a negative value is rejected.
					if(0 > num){
						showError("请输入整数",et);
						et.setText("");
						record[0] = " ";
					}else{
						record[0] = content;
					}
					break;
				case R.id.min:
					// Minute must be 0 to 59.
					if(0 > num || num > 59){
						showError("输入0到59之间的整数",et);
						et.setText("");
						record[1] = " ";
						
					}else{
						record[1] = content;
						if(pop!=null&&pop.isShowing()){
							pop.dismiss();
						}
					}
					break;
				}
				}
				// Both boxes must be filled to count as data, unlike the day/hour/minute field,
				// where one box is enough.
				boolean has_data = true;
				//判断输入是否完整
				if(record[0].equals(" ")||record[1].equals(" "))
					has_data = false;
				// A required field with hour 7 and minute 30 stores "7:30"; hour 7 with a blank
				// minute stores "null_error".
				if(isRequire){
					if(has_data)
						dataCollect[itemNumber] = record[0] + ":" + record[1];
					else
						dataCollect[itemNumber] = "null_error";
				} else {
					// An optional field with both boxes blank stores "".
					if(record[0].equals(" ")&&record[1].equals(" ")){
						dataCollect[itemNumber] = "";
					} else {
						// A blank hour becomes "0" and a blank minute becomes "00", so hour 7 with
						// no minute gives "7:00"; record itself keeps the blanks.
						String[] shown = record.clone();
						for(int i = 0; i< shown.length;i++){
							if(" ".equals(shown[i])){
								if(i==0)
								shown[0] = "0";
								else
								shown[i] = "00";
							}
						}
						dataCollect[itemNumber] = shown[0] + ":" + shown[1];
					}
				}
		}
	}
	}
	/**
	 * Dismisses any popup still showing first, so pop always refers to the newest one.
	 */
	private void showError(String msg,View v){
		TextView textView = new TextView(context);
		textView.setTextColor(Color.RED);
		textView.setText(msg);
		if(pop!=null&&pop.isShowing()){
			pop.dismiss();
		}
		pop = new PopupWindow(textView,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		pop.showAsDropDown(v);
	}
}
