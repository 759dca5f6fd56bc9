/*
 * Renders a read-only date, time or year-month field for one FormItem and keeps its text in the
 * application-wide dataCollect array, at the index given by the item number. The constructor
 * captures the device time once and builds a DateTimeAndTimeUtil over the same array. drawView
 * then inflates the row, prefills required items, opens the picker on click and attaches a
 * ContentValueSave watcher.
 */
package com.selritia.oa.client.datamodel.workflow.element;

import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.config.App;
import com.selritia.oa.client.datamodel.workflow.FormItem;
import com.selritia.oa.client.util.workflow.ContentValueSave;
import com.selritia.oa.client.util.workflow.DateTimeAndTimeUtil;

import java.util.Calendar;

public class FormItemDateTime extends FormItemBase{
	
	private FormItem item;
	private Context context;
	private View view;
	/**
	 * This is the same array object as App.dataCollect, not a copy, so every widget built from
	 * that App writes into it.
	 */
	private String []dataCollect;							//数据存储（全局变量）
	private DateTimeAndTimeUtil dateTimeUtil;
	private String currentDate;
	private String currentTime;
	
	public FormItemDateTime(Context context , FormItem item){
		this.context = context;
		this.item = item;
		App app = (App)context.getApplicationContext();
		dataCollect = app.dataCollect;
		
		//获得系统当前年月日时分
		int []time = this.getLocalTime();
		// Parts are not zero-padded: hour 9 and minute 5 give 9:5, and month 3 is written as 3,
		// not 03.
		currentDate = time[0]+"-"+time[1]+"-"+time[2];
		currentTime = time[3]+":"+time[4];
		dateTimeUtil = new DateTimeAndTimeUtil(context,time, currentDate, currentTime, dataCollect);
	}

	@Override
	public View drawView() {
		view  = LayoutInflater.from(context).inflate(R.layout.formitem_datatime, null);
		final TextView tv = (TextView)view.findViewById(R.id.tv);	//表单标题
		final EditText et = (EditText)view.findViewById(R.id.et);
		// The tag is the item number as text. It is parsed back as the dataCollect index, so a
		// number outside the array throws ArrayIndexOutOfBoundsException.
		view.setTag(item.getNumber()+"");
		
		tv.setText(item.getName() + "");
		TextView tv_required = (TextView)view.findViewById(R.id.tv_required);
		et.setFocusable(false);									//输入框不可编辑
		et.setInputType(InputType.TYPE_NULL); 					//不显示系统输入键盘
		if(item.getIsRequired()==ISREQUIRED_REQUIRED){			//判断该项是否必填
			tv_required.setVisibility(View.VISIBLE);
			//如果为必填字段，输入框默认当前日期
			if(item.getDisplayType()==DATETIME_FULLDATE){
				et.setText(currentDate+"  "+currentTime);
			}
			if(item.getDisplayType()==DATETIME_FULLTIME){
				et.setText(currentDate);
			}
			if(item.getDisplayType()==DATETIME_YEARMONTH){
				// Splitting year-month-day on '-' gives three parts. Only the first two, year and
				// month, are kept.
				String []d = currentDate.split("-");
				et.setText(d[0]+"-"+d[1]);
			}
			if(et.getText().toString()==null||et.getText().toString().length()==0){
				// Reached only when the display type matched none of the three prefills. Items
				// that are not required never write their slot here.
				dataCollect[Integer.parseInt(view.getTag()+"")] = "null_error";
			}else{
				dataCollect[Integer.parseInt(view.getTag()+"")] = et.getText().toString();
			}
		}
			
		//输入框总的点击事件
		et.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(item.getDisplayType()==DATETIME_FULLDATE){
					dateTimeUtil.picker(context,view,et,1);
				}
				
				if(item.getDisplayType()==DATETIME_FULLTIME){
					dateTimeUtil.picker(context,view,et,2);
				}
				
				if(item.getDisplayType()==DATETIME_YEARMONTH){
					dateTimeUtil.picker(context,view,et,3);
				}
				
			}
		});
		
		// The watcher is added after the prefill, so the setText calls above do not reach it. That
		// is why the prefilled value is stored directly above.
		et.addTextChangedListener(new ContentValueSave(dataCollect, (String)view.getTag(),1));
		return view;
	}
	
	
	/*封装获取系统当前时间*/
	public int [] getLocalTime(){
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR); //获取年份
		int monthOfYear = c.get(Calendar.MONTH);//获取月份
		int dayOfMonth = c.get(Calendar.DATE);//获取日
		int hour = c.get(Calendar.HOUR_OF_DAY);//小时
		int minute = c.get(Calendar.MINUTE);//分
		// Calendar.MONTH counts from 0, so 1 is added.
		int time []={year,monthOfYear+1,dayOfMonth,hour,minute};
		return time;
	}

	@Override
	public String getValue() {
		return null;
	}
	
}
