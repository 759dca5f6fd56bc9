/*
 * Draws a read-only date, date-time or year-month field of a workflow form and keeps its text in
 * the shared App.dataCollect array at the index given by the item's number. The current local date
 * and time are computed once in the constructor and passed, with dataCollect, to
 * DateTimeAndTimeUtil, whose picker the field opens on click. drawView must run before the field's
 * value appears in dataCollect; getValue returns nothing.
 */
package com.selritia.oa.client.datamodel.userworkflow.element;

import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.config.App;
import com.selritia.oa.client.datamodel.userworkflow.UserFormItem;
import com.selritia.oa.client.util.workflow.ContentValueSave;
import com.selritia.oa.client.util.workflow.DateTimeAndTimeUtil;

import java.util.Calendar;

public class FormItemDateTime extends UserFormItemBase {
	private View view;
	private UserFormItem item;
	private DateTimeAndTimeUtil dateTimeUtil;
	
	private Context context;
	/**
	 * Array owned by App; each form item writes its own slot, indexed by its item number.
	 */
	private String[] dataCollect;

	private String currentDate;
	private String currentTime;
	public FormItemDateTime(Context context, UserFormItem item) {
		this.context = context;
		this.item = item;
		App application = (App) context.getApplicationContext();
		dataCollect = application.dataCollect;
		
		//取时间
		int []time = getLocalTime();
		// No zero padding: month 3, day 5 and 9:05 give "-3-5" and "9:5".
		currentDate = time[0]+"-"+time[1]+"-"+time[2]; 
		currentTime = time[3]+":"+time[4]; 
		dateTimeUtil = new DateTimeAndTimeUtil(context,time,currentDate,currentTime,dataCollect);
		
	}

	@Override
	public View drawView() {
		view = LayoutInflater.from(context).inflate(R.layout.formitem_datatime, null);
		TextView tv = (TextView) view.findViewById(R.id.tv);
		final EditText et = (EditText) view.findViewById(R.id.et);
		
		view.setTag(item.getNumber()+"");
		tv.setText(item.getName()+"");
		TextView tv_required=(TextView)view.findViewById(R.id.tv_required);
		// Not focusable and with no input type, so the keyboard never opens and the text changes
		// only through the picker.
		et.setFocusable(false);
		et.setInputType(InputType.TYPE_NULL);
		et.setText(item.getDefaultValue());
		int flag = item.getFlag();
		//必填项
		if ((flag & 1) != 0) {
			tv_required.setVisibility(View.VISIBLE);
			
			//当前时间的设置
			if(item.getDisplayType() == 202){
				et.setText(currentDate + "  " +currentTime);
			}
			if(item.getDisplayType() == 201){
				et.setText(currentDate);
			}
			if(item.getDisplayType() == 203){
				// Display type 203 shows year and month only, taken from the first two parts of
				// currentDate.
				String d[] = currentDate.split("-");
				et.setText(d[0]+"-"+d[1]);
			}
			if(et.getText().toString()==null||et.getText().toString().length()==0){
				dataCollect[Integer.parseInt(""+view.getTag())]="null_error";
			}else{
				dataCollect[Integer.parseInt((String)view.getTag())]=et.getText().toString();
			}
		}
		
		//et 的选择时间的事件监听
		et.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Picker modes 1, 2 and 3 correspond to display types 202, 201 and 203.
				if(item.getDisplayType() == 202){
					dateTimeUtil.picker(context,view,et,1);
				}
				if(item.getDisplayType() == 201){
					dateTimeUtil.picker(context,view,et,2);
				}
				if(item.getDisplayType() == 203){
					dateTimeUtil.picker(context,view,et,3);
				}
			}
		});
		
		//信息存放到dataCollect
		dataCollect[Integer.parseInt((String)view.getTag())]=et.getText().toString();
		et.addTextChangedListener(new ContentValueSave(dataCollect,(String)view.getTag(),1));
		return view;
	}

	/**
	 * 获取本地当前时间
	 * @return {年, 月, 日, 时, 分}
	 */
	public int []  getLocalTime(){
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int monthOfYear = c.get(Calendar.MONTH);
		int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		// Calendar.MONTH counts from 0, so 1 is added to give months 1 to 12.
		int [] time = {year,monthOfYear+1,dayOfMonth,hour,minute};
		return time;
	}
	
	
	@Override
	public String getValue() {
		// Returns null; the field's value is delivered through dataCollect instead.
		return null;
	}

}
