/*
 * Drives a plan-writing form inside an existing view. It binds spinners, text fields and buttons,
 * fills the period and category choices, and sends the finished plan through PlanSummaryService.
 * Construction binds the widgets, then loads plan categories on a worker thread and hands them to
 * a main-thread handler that fills the category spinner. Each spinner listener writes its choice
 * into a field (timeType, time, categoryId, contentType), and depId comes from the shared
 * Variable.departmentList through setDepValue. Once a title is entered, save and submit post every
 * collected field in one add call on a worker thread; on success the shared department and file
 * state is cleared and the hosting Activity is finished.
 */
package com.selritia.oa.client.activity.plan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.common.FileScanActivity;
import com.selritia.oa.client.activity.common.Variable;
import com.selritia.oa.client.activity.user.UnitDepActivity;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.datamodel.plan.Type;
import com.selritia.oa.client.service.plan.PlanSummaryService;
import com.selritia.oa.client.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PlanWrite
{
	/**
	 * Widget references, all filled by initView during construction; every listener and summit
	 * reads widgets through this holder.
	 */
	private ViewHolder holder = new ViewHolder();
	/**
	 * Client used by both worker threads: getTypeList for the category choices and add for sending
	 * the plan.
	 */
	private PlanSummaryService service;


	/**
	 * Plain reference container; its fields stay null until initView looks each one up in mView.
	 */
	class ViewHolder
	{
		public Spinner sp_time_type;//周,月,季,年,学期,全部
		public Spinner sp_time;//具体时间
		public Spinner sp_type;//计划类型

		public TextView txt_department; //已选部门
		public TextView txt_attachment;//附件
		public EditText edit_title;//主题
		public EditText edit_content;//内容编辑框

		public Button btn_att_reset;//重选附件
		public Button btn_save;//保存
		public Button btn_activity;//提交
		
		//时间段
		public RelativeLayout time_layout_one;//时间的布局
		public LinearLayout time_layout_two;
		public Spinner sp_other_time_begin;
		public Spinner sp_other_time_end;
		public Spinner sp_other;
	}

	/**
	 * Root view that every findViewById in initView searches, so the layout must contain all of
	 * the ids looked up there.
	 */
	private View mView;
	/**
	 * Cast to Activity for toasts and finish in summit, so it must be an Activity for saving to
	 * work.
	 */
	private Context mContext;
	private Handler mHandler;
	
	
	/**
	 * Field initialisers (holder, handle2, typeList, clickListener) run before this body, so
	 * initView can attach clickListener and the loader thread can post to handle2; initView must
	 * run first because handle2 fills holder.sp_type.
	 */
	public PlanWrite(Context context, Handler handler, View view)
	{
		mContext = context;
		mHandler = handler;
		mView = view;
		this.service = new PlanSummaryService();
		initView();
		getTypeDataThread();
	}
	/*
	 * 得到参数及部门名称
	 */
	public void setDepValue()
	{
		Utils.showLog("AAA", "COME IN SET VALUE");
		holder.txt_department.setText(Utils.listToDepartment(Variable.departmentList));
		// Only the first selected department's depId is kept, so the list must hold at least one
		// entry; the label gets the text Utils.listToDepartment builds from the whole list.
		depId= Integer.parseInt(Variable.departmentList.get(0).get("depId"));
	}

	/**
	 * Joins the names of the first Variable.fileNum entries of Variable.fileArray with commas,
	 * e.g. two files a.txt and b.doc give "a.txt,b.doc"; with fileNum 0 the label becomes an empty
	 * string.
	 */
	public void setAttVaule(){
		String attachmentName = "";
		for(int i = 0;i < Variable.fileNum;i++){
			if(i != 0){
				attachmentName += ",";
			}
			attachmentName += Variable.fileArray[i].getName();
		}
		holder.txt_attachment.setText(attachmentName);
	}

	
	private void initView()
	{
		holder.sp_time_type = (Spinner) mView
				.findViewById(R.id.plan_write_sp_one);
		holder.sp_time = (Spinner) mView.findViewById(R.id.plan_write_sp_two);
		holder.sp_type = (Spinner) mView.findViewById(R.id.plan_type_sp);
		holder.sp_other= (Spinner) mView.findViewById(R.id.plan_other_sp);

		holder.txt_department = (TextView) mView.findViewById(R.id.plan_txt_department);
		holder.txt_attachment = (TextView) mView.findViewById(R.id.attachment);
		holder.edit_title = (EditText) mView.findViewById(R.id.plan_title);
		holder.edit_content = (EditText) mView.findViewById(R.id.plan_content_edit);

		holder.btn_att_reset = (Button) mView.findViewById(R.id.btn_reset);
		holder.btn_save = (Button) mView.findViewById(R.id.bt_save);
		holder.btn_activity = (Button) mView.findViewById(R.id.bt_activity);
		
		/*时间段*/
		holder.time_layout_one = (RelativeLayout)mView.findViewById(R.id.time_detail);
		holder.time_layout_two = (LinearLayout)mView.findViewById(R.id.time_type_and_time_two);
		holder.sp_other_time_begin = (Spinner) mView
				.findViewById(R.id.plan_write_sp_time_begin);
		holder.sp_other_time_end = (Spinner) mView
				.findViewById(R.id.plan_write_sp_time_end);

		// All five clickable widgets share one listener, which dispatches on the view id.
		holder.txt_department.setOnClickListener(clickListener);
		holder.txt_attachment.setOnClickListener(clickListener);
		holder.btn_att_reset.setOnClickListener(clickListener);
		holder.btn_save.setOnClickListener(clickListener);
		holder.btn_activity.setOnClickListener(clickListener);

		initTimeTypeSpinner();
		initContentTypeSpinner();
	}
	/**
	 * Shows a progress dialog and fetches the category list off the main thread, then always
	 * messages handle2. If the fetch returned null, typeList keeps its initial empty list, handle2
	 * adds nothing and categoryId stays 0.
	 */
	private void getTypeDataThread(){
		Utils.showProgressDialog(mContext, "请稍候", "数据加载中...");

		new Thread(){
			@Override
			public void run(){
				PageData pdType = service.getTypeList(0, 3);
				if(pdType!=null){
					Utils.showLog("AAA", "pdType:size:"+pdType.getList().size());
					typeList = (List<Type>) pdType.getList();
				}
				handle2.sendEmptyMessage(0);
				Utils.dismissProgressDialog();
			}
		}.start();
	}
	/**
	 * Built with the no-argument Handler constructor during field initialisation, so it runs on
	 * the looper of the thread that constructs PlanWrite; the names array keeps typeList's order,
	 * so a spinner position is also an index into typeList.
	 */
	private Handler handle2=new Handler(){
		@Override
		public void handleMessage(Message msg){
			if(typeList!=null&&typeList.size()>0){
				String[] typeStrings=new String[typeList.size()];
				for(int i=0;i<typeList.size();i++){
					Utils.showLog("AAA", "TYPE_NAME："+typeList.get(i).getTypeName());
					typeStrings[i]=typeList.get(i).getTypeName();
				}
				initTypeSpinner(typeStrings);
			}

		}
	};
	/**
	 * The first tap on the attachment label resets the file-scan state once and sets this to 2;
	 * later taps open the scanner without resetting, so earlier picks are kept until the reset
	 * button is used.
	 */
	private int flag = 1;
	private View.OnClickListener clickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			// Clears the shown departments and depId before opening UnitDepActivity with extras
			// dep=1 and flag=1, so no earlier choice survives the new pick.
			case R.id.plan_txt_department:
				holder.txt_department.setText("");
				depId = 0;
				Intent intent = new Intent(mContext,UnitDepActivity.class);
				intent.putExtra("dep", 1);
				intent.putExtra("flag", 1);
				mContext.startActivity(intent);
				break;
			case R.id.attachment:
				if(flag == 1){
					flag = 2;
					FileScanActivity.initFileScan();
				}
				Intent in = new Intent();
				in.setClass(mContext, FileScanActivity.class);
				mContext.startActivity(in);
				break;
			// Clears the label and the file-scan state but leaves flag at 2.
			case R.id.btn_reset:
				holder.txt_attachment.setText("");
				FileScanActivity.initFileScan();
				break;

			// Both buttons go through summit and differ only in the isActivity value passed to
			// service.add: false for save, true for the activity button.
			case R.id.bt_save:
				isActivity = false;
				summit();
				break;
			case R.id.bt_activity:
				isActivity = true;
				summit();
				break;
			}
		}
	};
	
	
	//构造sp_type内容
	List<Type> typeList = new ArrayList<Type>();
	/**
	 * yyyy-MM-dd strings appended by getDateStr case 5, one per displayed month and in the same
	 * order.
	 */
	List<String> yearTimes = new ArrayList<String>();//用于传递给web的时间，对应时间的spinner选项
	/**
	 * Quarter-start dates (yyyy-MM-dd) appended by getDateStr case 2; initTimeSpinner takes the
	 * entry at the chosen quarter's position as time.
	 */
	List<String> quarterTimes = new ArrayList<String>();
	/**
	 * Semester-start dates appended by getDateStr case 4, looked up by the chosen semester's
	 * position.
	 */
	List<String> sessionTimes = new ArrayList<String>();
	/**
	 * Index of the period kind chosen in sp_time_type, 0 to 5 in the order of the ViewHolder
	 * comment, sent unchanged to service.add.
	 */
	private int timeType = 0;
	/**
	 * Period value sent with the plan; its form depends on timeType, as set in initTimeSpinner and
	 * initTimeSpinner2.
	 */
	private String time = "";
	private int  depId = 0;
	/**
	 * typeId of the chosen category; 0 until a category is selected.
	 */
	private long categoryId = 0;
	private String title = "";
	/**
	 * 0 for the first label of getContentTypeStrings, 1 for the second.
	 */
	private int contentType = 0;
	private String content = "";
	/**
	 * Set by the clicked button just before summit reads it.
	 */
	private boolean isActivity = false;
	/**
	 * 初始化类型下拉框
	 */
	private void initTypeSpinner(String[] typeStrings) {
		// Position i shows typeStrings[i], which handle2 built from typeList.get(i), so the
		// listener's typeList lookup lines up with the shown name.
		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(mContext,
				android.R.layout.simple_spinner_item, typeStrings);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		holder.sp_type.setAdapter(adapter2);
		holder.sp_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				categoryId = typeList.get(position).getTypeId();
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0){

			}
		});
	}
	/**
	 * 初始化时间类型
	 */
	private void initTimeTypeSpinner()
	{
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(mContext, R.array.plan_time_type, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		holder.sp_time_type.setAdapter(adapter);
		holder.sp_time_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				timeType = position;
				// Position 5 swaps to the begin/end layout; the single-period layout is made
				// INVISIBLE rather than GONE and keeps its space, while the range layout is GONE
				// when hidden.
				if(position==5)
				{
					holder.time_layout_one.setVisibility(View.INVISIBLE);
					holder.time_layout_two.setVisibility(View.VISIBLE);
					initTimeSpinner2(position);

				}else
				{
					holder.time_layout_one.setVisibility(View.VISIBLE);
					holder.time_layout_two.setVisibility(View.GONE);
					initTimeSpinner(position);

				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});		

	}
	/**
	 * Fills sp_time from getDateStr(witch) and sets time on each selection: quarters and semesters
	 * map to stored start dates, weeks keep the text before the last "/", and other kinds use the
	 * shown text.
	 */
	private void initTimeSpinner(final int witch)
	{
		final List<String> strs = getDateStr(witch);
		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(mContext,
				android.R.layout.simple_spinner_item, strs);
		adapter2.setDropDownViewResource(
				android.R.layout.simple_spinner_dropdown_item);
		holder.sp_time.setAdapter(adapter2);
		holder.sp_time
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						if(witch==2)
						{
							time = quarterTimes.get(position);
						}
						else if(witch==4)
						{
							time = sessionTimes.get(position);
						}
						else if (witch == 0) {
							// A week entry is "Sunday/Saturday", both as yyyy-MM-dd, so cutting at
							// the last "/" keeps the Sunday date.
							String tmp = (String)holder.sp_time.getItemAtPosition(position);
							time = tmp.substring(0, tmp.lastIndexOf("/"));
							Utils.showLog("AAA", "time:"+time);
						}else{
							time = (String)holder.sp_time.getItemAtPosition(position);
						}

					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					
					}
				});
		
		// Index 1 is the current week, month or year because those lists start one period back;
		// quarter and semester lists start at January and get no preselection.
		if((witch==0||witch==1||witch==3)&&strs.size()>1){
			holder.sp_time.setSelection(1, true);
		}	
		
	}
	/**
	 * Begin and end share one adapter of 60 months starting with the current one; only the begin
	 * choice sets time, as the shown yyyy-MM text.
	 */
	private void initTimeSpinner2(int position)
	{
		
		
		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(mContext,
				android.R.layout.simple_spinner_item, getDateStr(position));
		adapter2.setDropDownViewResource(
				android.R.layout.simple_spinner_dropdown_item);
		holder.sp_other_time_begin.setAdapter(adapter2);
		holder.sp_other_time_end.setAdapter(adapter2);
		holder.sp_other_time_begin
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						time  = (String)holder.sp_other_time_begin.getItemAtPosition(position);

					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					
					}
				});
		// Preselects the month 12 steps after the first, a year after the current month; case 5
		// always yields 60 entries, so the check passes.
		if(getDateStr(position).size()>12){holder.sp_other_time_end.setSelection(12,true);}
		holder.sp_other_time_end.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			
			}
		});
		
	}
	/**
	 * 初始化内容类型
	 */
	private void initContentTypeSpinner()
	{
		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(mContext,
				android.R.layout.simple_spinner_item, getContentTypeStrings());
		adapter2.setDropDownViewResource(
				android.R.layout.simple_spinner_dropdown_item);
		holder.sp_other.setAdapter(adapter2);
		holder.sp_other
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// 0 for plain text, 1 for hypertext, matching getContentTypeStrings.
						contentType  = position;

					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}

				});
	}
	private String[] getContentTypeStrings( ){
		String[] types={"纯文本格式","超文本格式"};
		return types;
	}
	
	/**
	 * 获取时间类型的展示方式
	 * 周，月，季，年，期，全
	 */
	private List<String> getDateStr(int witch)
	{
		// Builds display strings for period kind witch and, for quarters, semesters and the range
		// kind, appends matching yyyy-MM-dd strings to quarterTimes, sessionTimes or yearTimes;
		// any other witch gives an empty list.
		List<String> dates = new ArrayList<String>();
		Date date = new Date();
		SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd");
		switch(witch){
		case 0:
			Calendar c= Calendar.getInstance();
			// DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so adding 7 minus today's value moves
			// c to this week's Saturday; on a Wednesday (4) it adds 3.
			c.add(Calendar.DAY_OF_WEEK,  7 - c.get(Calendar.DAY_OF_WEEK));
			Date d=c.getTime();
			List<String> l1=new ArrayList<String>();
			for(int i=0;i<4;i++){
				// Offsets i-1 from -1 to 2 cover last week through the week after next; the
				// largest product, 2*604800000 ms, still fits in an int.
				long ago=d.getTime()+(i-1)*7*24*3600*1000;   //得到毫秒类型的时间
				l1.add(format.format(ago));
			}
			// c is now on Saturday (7), so adding 1-7 = -6 moves it back to the Sunday that starts
			// the same week.
			c.add(Calendar.DAY_OF_WEEK, 1- c.get(Calendar.DAY_OF_WEEK));
			Date d2=c.getTime();
			List<String> l2=new ArrayList<String>();
			for(int i=0;i<4;i++){
				long ago=d2.getTime()+(i-1)*7*24*3600*1000;   //得到毫秒类型的时间
				l2.add(format.format(ago));
			}
			// Pairs each Sunday with the Saturday at the same index, giving four "start/end" week
			// labels.
			for(int i=0;i<4;i++){
				String dateStr=(String)l2.get(i)+"/"+(String)l1.get(i);
				dates.add(dateStr);
			}
			break;
		case 1:
			SimpleDateFormat format2=new SimpleDateFormat("yyyy-MM");
			Calendar c2= Calendar.getInstance();
			// Six yyyy-MM entries: previous month, current month, then four more.
			c2.add(Calendar.MONTH, -1);
			dates.add(format2.format(c2.getTime()));
			c2.add(Calendar.MONTH, 1);
			dates.add(format2.format(c2.getTime()));
			for(int i=0;i<4;i++)
			{
				c2.add(Calendar.MONTH, 1);
				dates.add(format2.format(c2.getTime()));
			}
			break;
		case 2:
			SimpleDateFormat format3=new SimpleDateFormat("yyyy-MM-dd");
			Calendar c3= Calendar.getInstance();
			Utils.showLog("AAA", "time1:"+format3.format(c3.getTime()));
			Utils.showLog("AAA", "Calendar.YEAR:"+Calendar.YEAR+"===" +
					"Calendar.MONTH:"+Calendar.MONTH+"====" +
					"Calendar.DATE:"+Calendar.DATE+"======" +
					"c.getTime().getYear()："+c3.getTime().getDate());
			// Date.getYear counts from 1900, so adding 1900 gives the calendar year; month 0 and
			// day 1 move c3 to January 1 of this year.
			c3.set(c3.getTime().getYear()+1900,0,1);  
			Utils.showLog("AAA", "month:"+c3.getTime().getMonth()+"1");
			// The int sum is computed before the string concatenation, so each label is the year
			// followed by the quarter name; stepping 3 months from January keeps the month at 1,
			// 4, 7 or 10, which getQuarter always names.
			dates.add(c3.getTime().getYear()+1900+getQuarter(c3.getTime().getMonth()+1));
			quarterTimes.add(format3.format(c3.getTime()));
			// 1 + 15 = 16 entries, four years of quarters starting with this year's first.
			for(int i=0;i<15;i++)
			{
				c3.add(Calendar.MONTH, 3);
				Utils.showLog("AAA", "month"+i+":"+c3.getTime().getMonth()+1);
				dates.add(c3.getTime().getYear()+1900+getQuarter(c3.getTime().getMonth()+1));
				quarterTimes.add(format3.format(c3.getTime()));
			}
			break;
		case 3:
			SimpleDateFormat format4=new SimpleDateFormat("yyyy");
			Calendar c4= Calendar.getInstance();
			// Five yyyy entries: last year, this year and the next three.
			c4.add(Calendar.YEAR, -1);
			dates.add(format4.format(c4.getTime()));
			for(int i=0;i<4;i++)
			{
				c4.add(Calendar.YEAR, 1);
				dates.add(format4.format(c4.getTime()));
			}
			break;
		case 4:
			SimpleDateFormat format5=new SimpleDateFormat("yyyy-MM-dd");
			Calendar c5= Calendar.getInstance();
			// Starts at January 1 of this year and steps six months, giving five semesters that
			// alternate January and July starts.
			c5.set(c5.getTime().getYear()+1900,0,1);
			dates.add(c5.getTime().getYear()+1900+getSession(c5.getTime().getMonth()+1));
			sessionTimes.add(format5.format(c5.getTime()));
			for(int i=0;i<4;i++)
			{
			
				c5.add(Calendar.MONTH, 6);//半年
				Utils.showLog("AAA", "time"+i+":"+format5.format(c5.getTime()));
				Utils.showLog("AAA", "month"+i+":"+c5.getTime().getMonth());
				dates.add(c5.getTime().getYear()+1900+getSession(c5.getTime().getMonth()+1));
				sessionTimes.add(format5.format(c5.getTime()));
			}
			break;
		case 5:
			SimpleDateFormat format6=new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat format7=new SimpleDateFormat("yyyy-MM");
			Calendar c6= Calendar.getInstance();
			dates.add(format7.format(c6.getTime()));
			yearTimes.add(format6.format(c6.getTime()));
			// 1 + 59 = 60 months starting with the current one.
			for(int i=0;i<59;i++)
			{
				c6.add(Calendar.MONTH, 1);//月
				dates.add(format7.format(c6.getTime()));
				yearTimes.add(format6.format(c6.getTime()));
			}
			break;
			default:break;
		}



		return dates;
	}
	/**
	 * Maps a quarter's first month (1, 4, 7, 10) to its name; any other month yields "".
	 */
	private String getQuarter(int month){
		String str = "";
		if(month==1) str="第一季度";
		else if(month==4)str = "第二季度";
		else if(month==7)str = "第三季度";
		else if(month==10)str = "第四季度";
		return str;
	}
	/**
	 * Month 1 gives the first-semester name and 7 the second; any other month yields "".
	 */
	private String getSession(int month){
		String session="";
		if(month==1)session="第一学期";
		else if(month==7)session="第二学期";
		return session;
	}
	
	/**
	 * Only toasts when the title is empty; otherwise reads the content, shows the progress dialog
	 * and posts all collected fields in one add call whose first argument is -1.
	 */
	private void summit()
	{
		title = holder.edit_title.getText().toString();
		if(title.equals("")){
			Utils.showToast((Activity) mContext, "请填写标题");
		}else{
			content = holder.edit_content.getText().toString();
			Utils.showProgressDialog(mContext, "请稍候", "数据加载中...");

			Utils.showLog("AAA", "======================summit========================================");
			Utils.showLog("AAA", "计划add:timeType:"+timeType);
			Utils.showLog("AAA", "计划add:time:"+time);
			Utils.showLog("AAA", "计划add:depId:"+depId);
			Utils.showLog("AAA", "计划add:categoryId:"+categoryId);
			Utils.showLog("AAA", "计划add:title:"+title);
			Utils.showLog("AAA", "计划add:contentType:"+contentType);
			Utils.showLog("AAA", "计划add:content:"+content);
			Utils.showLog("AAA", "计划add:isActivity:"+isActivity);

			new Thread(){
				@Override
				public void run(){
					// The worker thread needs its own looper for showToast to be called from it.
					// The looper is quit just before Looper.loop, so loop returns and the thread ends.
					Looper.prepare();
					long result=service.add(-1L, timeType, time, depId, categoryId, title, contentType, content, isActivity);
					Utils.showLog("AAA", "计划add:result:"+result);

					Utils.dismissProgressDialog();
					// -5 is the only result treated as failure; any other value counts as success,
					// clears the shared selections and finishes the host activity.
					if(result!=-5){
						Utils.showToast((Activity) mContext, "提交成功");
						initAllData();
						((Activity) mContext).finish();
					}else{
						Utils.showToast((Activity) mContext, "提交失败");

					}
					Looper.myLooper().quit();
					Looper.loop();

				}
			}.start();
		}


	}
	/**
	 * Resets the shared static file-scan and department state, so the next form starts without the
	 * previous files or departments.
	 */
	private void initAllData(){
		FileScanActivity.initFileScan();
		Variable.departmentList.clear();
		Variable.fileNum = 0;

	}

}
