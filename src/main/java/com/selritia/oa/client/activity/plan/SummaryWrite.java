/*
 * Drives a form for entering a plan or summary, bound to an already-inflated view passed in with
 * its context. The constructor caches the widgets, sets up the time-type and content-format
 * spinners, then loads the category list on a worker thread and hands back to handle2 to fill the
 * category spinner. Spinner listeners keep the chosen values in fields (timeType, time,
 * categoryId, contentType). Department and attachment choices come back through the static
 * Variable holder: another screen fills it and then setDepValue and setAttVaule are called. summit
 * reads the title and content and posts everything through PlanSummaryService on a worker thread.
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

/**
 * 计划（总结）录入
 */
public class SummaryWrite {

	private Context mContext;
	private Handler mHandler;
	private View mView;

	/**
	 * Remote calls go through this one service instance: category loading in getTypeDataThread and
	 * submission in summit.
	 */
	private PlanSummaryService service;

	/**
	 * Holds the widget references looked up once in initView; every other method reads views from
	 * here instead of calling findViewById again.
	 */
	private ViewHolder holder = new ViewHolder();

	/**
	 * The no-argument Handler binds to the looper of the thread that built this object, so
	 * handleMessage runs there and may touch the category spinner even though the message comes
	 * from the loader thread.
	 */
	private Handler handle2 = new Handler() {
		public void handleMessage(Message msg) {
			// If the load failed or returned nothing, the category spinner gets no adapter and
			// categoryId keeps its default of 0.
			if (typeList != null && typeList.size() > 0) {
				String[] typeStrings = new String[typeList.size()];
				for (int i = 0; i < typeList.size(); i++) {
					Utils.showLog("AAA",
							"TYPE_NAME：" + typeList.get(i).getTypeName());
					typeStrings[i] = typeList.get(i).getTypeName();
				}
				initTypeSpinner(typeStrings);
			}
		};
	};
	
	/**
	 * Becomes 2 after the first attachment click, so FileScanActivity.initFileScan() runs only on
	 * that first click; later clicks reopen the picker with the earlier selection intact.
	 */
	private int flag = 1;
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.plan_txt_department:// 部门
				// The old department is cleared and depId reset before the picker opens; a new
				// value only appears when setDepValue is called afterwards.
				holder.txt_department.setText("");
				depId = 0;
				Intent intent = new Intent(mContext, UnitDepActivity.class);
				intent.putExtra("dep", 1);
				intent.putExtra("flag", 1);
				mContext.startActivity(intent);
				break;
			case R.id.attachment:// 附件
				if(flag==1){
		        	flag = 2;
		        	FileScanActivity.initFileScan();
		        }
				Intent in = new Intent();
				in.setClass(mContext, FileScanActivity.class);
				mContext.startActivity(in);
				break;
			case R.id.btn_reset:// 重置附件
				holder.txt_attachment.setText("");
				// Clears both the visible names and the picker's stored selection, so the next
				// setAttVaule call starts from an empty list.
				FileScanActivity.initFileScan();
				break;
			case R.id.bt_save:// 暂存
				// Save and publish share summit; the only difference is the isActivity flag, which
				// is passed to service.add.
				isActivity = false;
				summit();
				break;
			case R.id.bt_activity:// 发布
				isActivity = true;
				summit();
				break;
			}
		};
	};

	/**
	 * Replaced by the loader thread with the service's list; its order must match the category
	 * spinner strings, because the selection listener indexes it by spinner position.
	 */
	List<Type> typeList = new ArrayList<Type>();// 类型
	List<String> yearTimes = new ArrayList<String>();
	/**
	 * Parallel to the quarter labels built by getDateStr(2): each entry is the yyyy-MM-dd first
	 * day of the quarter at the same index, and that date becomes time.
	 */
	List<String> quarterTimes = new ArrayList<String>();
	/**
	 * Parallel to the term labels built by getDateStr(4), holding each term's yyyy-MM-dd start
	 * date at the same index.
	 */
	List<String> sessionTimes = new ArrayList<String>();

	/**
	 * Set to the time-type spinner position plus 10, so position 0 gives 10 and position 5 gives
	 * 15.
	 */
	private int timeType = 0;// 计划所属时间Id（日周，月年）
	/**
	 * Its format depends on the time type: a week's start date, a yyyy-MM month, a yyyy year, a
	 * yyyy-MM-dd start date for quarters and terms, or the begin month of a range.
	 */
	private String time = "";// 计划所属时间（含义与选项相关联）
	private int depId = 0;// 部门Id
	private long categoryId = 0;// 类型Id
	private String title = "";// 标题
	private int contentType = 0;// 内容格式
	private String content = "";// 内容
	private boolean isActivity = false;

	/**
	 * initView must run before getTypeDataThread, because handle2 later fills holder.sp_type,
	 * which initView looks up.
	 */
	public SummaryWrite(Context context, Handler handler, View view) {
		this.mContext = context;
		this.mHandler = handler;
		this.mView = view;
		service = new PlanSummaryService();

		initView();
		getTypeDataThread();
	}

	/**
	 * 设置部门文本框当前部门
	 */
	public void setDepValue() {
		Utils.showLog("AAA", "COME IN SET VALUE");
		// Expects Variable.departmentList to hold at least one entry whose depId parses as an int;
		// an empty list makes get(0) throw, and only the first department's id is kept.
		holder.txt_department.setText(Utils
				.listToDepartment(Variable.departmentList));
		 depId = Integer.parseInt(Variable.departmentList.get(0).get("depId"));
	}

	/**
	 * Joins the names of the first Variable.fileNum entries of Variable.fileArray with commas, for
	 * example two files a.doc and b.png give a.doc,b.png; a count of 0 clears the field.
	 */
	public void setAttVaule() {
		String attachmentName = "";
		for (int i = 0; i < Variable.fileNum; i++) {
			if (i != 0) {
				attachmentName += ",";
			}
			attachmentName += Variable.fileArray[i].getName();
		}
		holder.txt_attachment.setText(attachmentName);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {

		holder.sp_time_type = (Spinner) mView
				.findViewById(R.id.plan_write_sp_one);
		holder.sp_time = (Spinner) mView.findViewById(R.id.plan_write_sp_two);
		holder.sp_type = (Spinner) mView.findViewById(R.id.plan_type_sp);
		holder.sp_other = (Spinner) mView.findViewById(R.id.plan_other_sp);
		holder.txt_department = (TextView) mView
				.findViewById(R.id.plan_txt_department);
		holder.txt_attachment = (TextView) mView.findViewById(R.id.attachment);
		holder.edit_title = (EditText) mView.findViewById(R.id.plan_title);
		holder.edit_content = (EditText) mView
				.findViewById(R.id.plan_content_edit);
		holder.btn_att_reset = (Button) mView.findViewById(R.id.btn_reset);
		holder.btn_save = (Button) mView.findViewById(R.id.bt_save);
		holder.btn_activity = (Button) mView.findViewById(R.id.bt_activity);

		holder.time_layout_one = (RelativeLayout) mView
				.findViewById(R.id.time_detail);
		holder.time_layout_two = (LinearLayout) mView
				.findViewById(R.id.time_type_and_time_two);
		holder.sp_other_time_begin = (Spinner) mView
				.findViewById(R.id.plan_write_sp_time_begin);
		holder.sp_other_time_end = (Spinner) mView
				.findViewById(R.id.plan_write_sp_time_end);

		// The department and attachment fields open pickers when clicked instead of taking typed
		// input, and all five clicks go to the same clickListener.
		holder.txt_department.setOnClickListener(clickListener);
		holder.txt_attachment.setOnClickListener(clickListener);
		holder.btn_att_reset.setOnClickListener(clickListener);
		holder.btn_save.setOnClickListener(clickListener);
		holder.btn_activity.setOnClickListener(clickListener);

		// When the time-type spinner reports its first selection, its listener builds the matching
		// time spinner and sets timeType; the format spinner likewise sets contentType to 0.
		initTimeTypeSpinner();// 时间类型
		initContentTypeSpinner();// 格式
	}
	


	/**
	 * Shows a progress dialog, asks the service for the category page off the main thread, then
	 * always signals handle2 and dismisses the dialog, whether or not the page came back.
	 */
	private void getTypeDataThread() {
		// 提示信息
		Utils.showProgressDialog(mContext, "请稍候", "数据加载中...");
		new Thread() {
			public void run() {
				PageData pdType = service.getTypeList(1, 3);
				if (pdType != null) {
					Utils.showLog("AAA", "pdType:size:" + pdType.getList().size());
					// The list is swapped only on a non-null page, so a failed load leaves the
					// earlier empty list in place.
					typeList = pdType.getList();
				}

				handle2.sendEmptyMessage(0);
				// 隐藏提示信息
				Utils.dismissProgressDialog();
			}
		}.start();


	}

	/**
	 * 计划类别Spinner
	 */
	private void initTypeSpinner(String[] strings) {
		// Create an ArrayAdapter using the string array and a default Spinner
		// layout

		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(mContext,
				android.R.layout.simple_spinner_item, strings);
		// Specify the layout to use when the list of choices appears
		adapter2
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply the adapter to the spinner
		holder.sp_type.setAdapter(adapter2);
		holder.sp_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Maps the chosen row back to its Type to get the id sent on submit; this needs
				// typeList unchanged since the spinner was built.
				categoryId = typeList.get(position).getTypeId();
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}

		});
	}

	/**
	 * 计划时间类型Spinner
	 */
	private void initTimeTypeSpinner() {
		// Create an ArrayAdapter using the string array and a default Spinner
		// layout
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				mContext, R.array.summary_time_type,
				android.R.layout.simple_spinner_item);
		// Specify the layout to use when the list of choices appears
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply the adapter to the spinner
		holder.sp_time_type.setAdapter(adapter);
		holder.sp_time_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 5 shows the begin/end range layout; every other position shows the
				// single time spinner, filled by getDateStr with the same position.
				timeType =  position + 10;
				if (position == 5) {
					holder.time_layout_one.setVisibility(View.INVISIBLE);
					holder.time_layout_two.setVisibility(View.VISIBLE);
					// 区间：开始-结束时间
					initTimeSpinner2(position);
				}else {
					holder.time_layout_one.setVisibility(View.VISIBLE);
					holder.time_layout_two.setVisibility(View.GONE);
					// 周、月、季度、年、学期
					initTimeSpinner(position);
				}

			}

			public void onNothingSelected(AdapterView<?> parent) {
			}

		});
	}

	/**
	 * 时间Spinner
	 * 
	 * @param witch
	 */
	private void initTimeSpinner(final int witch) {
		// Create an ArrayAdapter using the string array and a default Spinner
		// layout
		List<String> strs = getDateStr(witch);

		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(mContext,
				android.R.layout.simple_spinner_item, strs);
		// Specify the layout to use when the list of choices appears
		adapter2
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply the adapter to the spinner
		holder.sp_time.setAdapter(adapter2);
		holder.sp_time.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// Quarters and terms take the stored start date from their parallel lists rather
				// than the visible label. A week row has the form sunday/saturday, so cutting at
				// the last slash keeps the Sunday date.
				if (witch == 2) {
					time = quarterTimes.get(position);
				} else if (witch == 4) {
					time = sessionTimes.get(position);
				} else if (witch == 0) {
					 // 周：取"开始/结束"中的开始日期
					 String tmp = (String) holder.sp_time.getItemAtPosition(position);
					 time = tmp.substring(0, tmp.lastIndexOf("/"));
					 Utils.showLog("AAA", "time:"+time);
				} else {
					time = (String) holder.sp_time.getItemAtPosition(position);
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}

		});
		// Lists are oldest first with the current period last, so size-2 preselects the one before
		// it: last week of 7, last month of 6, last year of 5.
		if (witch == 0 || witch == 1 || witch == 3) {
			if (strs.size() > 1)
				holder.sp_time.setSelection(strs.size() - 2, true);
		} else if (witch == 2) {
			// The quarter list always has 16 entries (12 earlier, this year's first, 3 later), so
			// size-5 is index 11, the quarter just before this year's first quarter.
			if (strs.size() > 0)
				holder.sp_time.setSelection(strs.size() - 5, true);
		} else if (witch == 4) {
			// Preselects the last of the 6 terms, which is this year's first term.
			if (strs.size() > 0)
				holder.sp_time.setSelection(strs.size() - 1, true);
		}
	}

	/**
	 * 开始-结束时间Spinner（区间）
	 * 
	 * @param position
	 */
	private void initTimeSpinner2(int position) {
		// Create an ArrayAdapter using the string array and a default Spinner
		// layout
		List<String> strs = getDateStr(position);

		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(mContext,
				android.R.layout.simple_spinner_item, strs);
		// Specify the layout to use when the list of choices appears
		adapter2
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply the adapter to the spinner
		holder.sp_other_time_begin.setAdapter(adapter2);
		// Both spinners share one adapter over the same 60 months; only the begin spinner writes
		// its month into time.
		holder.sp_other_time_end.setAdapter(adapter2);
		holder.sp_other_time_begin
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						time = (String) holder.sp_other_time_begin
								.getItemAtPosition(position);
					}

					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

		holder.sp_other_time_end
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
					}

					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
		if (strs.size() > 0) {
			// With 60 months, begin lands on index 48 and end on index 59, the current month, a
			// 12-month span counted inclusively.
			holder.sp_other_time_begin.setSelection(strs.size() - 12, true);
			holder.sp_other_time_end.setSelection(strs.size() - 1, true);
		}

	}

	/**
	 * 格式Spinner
	 */
	private void initContentTypeSpinner() {
		// Create an ArrayAdapter using the string array and a default Spinner
		// layout
		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(mContext,
				android.R.layout.simple_spinner_item, getContentTypeStrings());
		// Specify the layout to use when the list of choices appears
		adapter2
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply the adapter to the spinner
		holder.sp_other.setAdapter(adapter2);
		holder.sp_other.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position is used directly as the format code: 0 for plain text, 1 for hypertext,
				// following getContentTypeStrings.
				contentType = position;
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}

		});
	}

	/**
	 * 内容格式类别Strings
	 * 
	 * @return
	 */
	private String[] getContentTypeStrings() {
		String[] types = { "纯文本格式", "超文本格式" };
		return types;
	}

	/**
	 * 按时间类型生成时间选项
	 * 
	 * @param witch
	 * @return
	 */
	private List<String> getDateStr(int witch) {

		// Builds the option labels for one time type, always oldest first. For quarters and terms
		// it also refills the matching start-date list, index for index.
		List<String> dates = new ArrayList<String>();
		Date d = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		if (witch == 0) {// 周：取出本周末往前推7周
			Calendar c = Calendar.getInstance();
			// 移到本周六
			c.add(Calendar.DAY_OF_WEEK, Calendar.SATURDAY - c.get(Calendar.DAY_OF_WEEK));
			List<String> l1 = new ArrayList<String>();
			// Starting one week ahead lets the loop subtract 7 before each add, so entry 0 is this
			// week's Saturday and entry 6 is six weeks earlier; the Sunday list below works the
			// same way.
			c.add(Calendar.DAY_OF_MONTH, 7);
			for (int i = 0; i < 7; i++) {
				c.add(Calendar.DAY_OF_MONTH, -7);
				Utils.showLog("ddd", "l1:day:" + i + ":"
						+ format.format(c.getTime()));
				l1.add(format.format(c.getTime()));
			}

			c.setTime(new Date());
			// 移到本周日
			c.add(Calendar.DAY_OF_WEEK, Calendar.SUNDAY - c.get(Calendar.DAY_OF_WEEK));
			List<String> l2 = new ArrayList<String>();
			c.add(Calendar.DAY_OF_MONTH, 7);
			for (int i = 0; i < 7; i++) {
				c.add(Calendar.DAY_OF_MONTH, -7);
				Utils.showLog("ddd", "l2:day:" + i + ":"
						+ format.format(c.getTime()));
				l2.add(format.format(c.getTime()));
			}

			// Walks both lists backwards so weeks run oldest first, each shown as Sunday/Saturday
			// of the same week.
			for (int i = 6; i >= 0; i--) {
				String dateStr = l2.get(i) + "/" + l1.get(i);
				dates.add(dateStr);
			}
		} else if (witch == 1) {// 月：取出本月往前推5月

			SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM");
			Calendar c = Calendar.getInstance();
			// The current month goes in first, then five earlier months are inserted at the front,
			// giving 6 entries ending with this month.
			dates.add(format2.format(c.getTime()));
			for (int i = 0; i < 5; i++) {
				c.add(Calendar.MONTH, -1);
				dates.add(0, format2.format(c.getTime()));
			}
		} else if (witch == 2) {// 季度：从今年第一季度往前推12个季度，往后推3个季度
			SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
			quarterTimes.clear();

			Calendar c = Calendar.getInstance();
			Utils.showLog("AAA", "time1:" + format2.format(c.getTime()));
			Utils.showLog(
					"AAA",
					"Calendar.YEAR:"
							+ Calendar.YEAR
							+ "==="
							+ "Calendar.MONTH:"
							+ Calendar.MONTH
							+ "===="
							+ "Calendar.DATE:"
							+ Calendar.DATE
							+ "======"
							+ "c.getTime().getYear()："
							+ c.getTime().getDate());

			// Date.getYear counts from 1900, so adding 1900 gives the calendar year, and the
			// calendar moves to this year's January 1st.
			c.set(c.getTime().getYear() + 1900, 0, 1);// 今年，1月

			Utils.showLog(
					"AAA",
					"month:" + c.getTime().getMonth()
							+ "1");

			// The int sum is done before the String concatenation, giving the four-digit year
			// followed by a quarter label; starting from January and stepping by 3 months keeps
			// the month at 1, 4, 7 or 10, which getQuarter recognises.
			dates.add(c.getTime().getYear() + 1900
					+ getQuarter(c.getTime().getMonth() + 1));
			quarterTimes.add(format2.format(c.getTime()));

			// Twelve steps of minus 3 months go back three years, each inserted at the front of
			// both lists.
			for (int i = 0; i < 12; i++) {
				c.add(Calendar.MONTH, -3);
				Utils.showLog("AAA", "month" + i + ":"
						+ c.getTime().getMonth() + 1);
				
				dates.add(0, c.getTime().getYear() + 1900
						+ getQuarter(c.getTime().getMonth() + 1));
				quarterTimes.add(0, format2.format(c.getTime()));
			}
			
			c.setTime(new Date());
			c.set(c.getTime().getYear() + 1900, 0, 1);
			
			// Restarts from this year's January and appends the next three quarters, second
			// through fourth.
			for (int i = 0; i < 3; i++) {
				c.add(Calendar.MONTH, 3);
				Utils.showLog("AAA", "month" + i + ":"
						+ c.getTime().getMonth() + 1);
				dates.add(c.getTime().getYear() + 1900
						+ getQuarter(c.getTime().getMonth() + 1));
				quarterTimes.add(format2.format(c.getTime()));
			}
		} else if (witch == 3) {// 年：取出本年往前推4年
			SimpleDateFormat format2 = new SimpleDateFormat("yyyy");
			Calendar c = Calendar.getInstance();
			c.add(Calendar.YEAR, 0);
			dates.add(format2.format(c.getTime()));
			for (int i = 0; i < 4; i++) {
				c.add(Calendar.YEAR, -1);
				dates.add(0, format2.format(c.getTime()));
			}

			for (int i = 0; i < 4; i++) {
			}
		} else if (witch == 4) {// 学期：从今年1月起往前推5个学期
			SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
			sessionTimes.clear();
			Calendar c = Calendar.getInstance();
			// Terms start on January 1st, and stepping back 6 months five times alternates between
			// July (second term) and January (first term).
			c.set(c.getTime().getYear() + 1900, 0, 1);
			dates.add(c.getTime().getYear() + 1900
					+ getSession(c.getTime().getMonth() + 1));
			sessionTimes.add(format2.format(c.getTime()));
			for (int i = 0; i < 5; i++) {
				c.add(Calendar.MONTH, -6);
				Utils.showLog("AAA",
						"time" + i + ":" + format2.format(c.getTime()));
				Utils.showLog("AAA", "month" + i + ":" + c.getTime().getMonth());
				dates.add(0, c.getTime().getYear() + 1900
						+ getSession(c.getTime().getMonth() + 1));
				sessionTimes.add(0, format2.format(c.getTime()));
			}

		} else if (witch == 5) {// 区间
			SimpleDateFormat format3 = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM");
			Calendar c = Calendar.getInstance();
			// Holds 60 months: the current one first, then 59 earlier months inserted at the
			// front.
			dates.add(format2.format(c.getTime()));
			yearTimes.add(format3.format(c.getTime()));
			for (int i = 0; i < 59; i++) {
				c.add(Calendar.MONTH, -1);
				dates.add(0, format2.format(c.getTime()));
				yearTimes.add(0, format3.format(c.getTime()));
			}
		}
		return dates;
	}

	/**
	 * @param month
	 *            Calendar.MONTH+1
	 * @return
	 */
	private String getQuarter(int month) {
		// Only months 1, 4, 7 and 10 get a label; any other month gives an empty string.
		String str = "";
		if(month==1){
			str = "第一季度";
		}else if(month==4){
			str = "第二季度";
		}else if(month==7){
			str = "第三季度";
		}else if(month==10){
			str = "第四季度";
		}
		
		return str;
	}

	/**
	 * @param month
	 *            Calendar.MONTH+1
	 * @return
	 */
	private String getSession(int month) {
		// Month 1 is the first term and month 7 the second; any other month gives an empty string.
		String session = "";
		if (month == 1) {
			session = "第一学期";
		} else if (month == 7) {
			session = "第二学期";
		}
		return session;
	}

	/**
	 * An empty title only shows a toast and sends nothing. Otherwise all cached form values are
	 * posted on a worker thread, which prepares a Looper before the toast calls.
	 */
	private void summit() {
		title = holder.edit_title.getText().toString();
		if (title.equals("")) {
			Utils.showToast((Activity) mContext, "请填写标题");
		} else {
			content = holder.edit_content.getText().toString();
			// 提示信息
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
			new Thread() {
				public void run() {
					Looper.prepare();
					// 提交
					long result = service.add(-1L, timeType, time, depId,
							categoryId, title, contentType, content, isActivity);
					Utils.showLog("AAA", "计划add:result:" + result);
					// 隐藏提示信息
					Utils.dismissProgressDialog();

					// 提交结果
					if (result == -5L) {
						Utils.showToast((Activity) mContext, "提交失败");
					} else {
						Utils.showToast((Activity) mContext, "提交成功");
						// On success the static department and attachment state is cleared before
						// the host activity finishes, so the next form starts empty; a result of
						// -5 counts as failure and leaves the form open.
						initAllData();
						((Activity) mContext).finish();
					}
					// Nothing is queued on this looper (showToast posts to the UI thread), so it is
					// quit first and loop() returns at once.
					Looper.myLooper().quit();
					Looper.loop();
				}
			}.start();
		}
	}
	
	/**
	 * Resets the shared static state that setDepValue and setAttVaule read.
	 */
	private void initAllData() {
		FileScanActivity.initFileScan();
		Variable.departmentList.clear();
		Variable.fileNum = 0;
	}

	class ViewHolder {
		public Spinner sp_time_type;
		public Spinner sp_time;
		public Spinner sp_type;
		public Spinner sp_other;
		public EditText edit_title;
		public EditText edit_content;
		public TextView txt_department;
		public TextView txt_attachment;

		public Button btn_att_reset;
		public Button btn_save;
		public Button btn_activity;

		public Spinner sp_other_time_begin;
		public Spinner sp_other_time_end;

		public RelativeLayout time_layout_one;
		public LinearLayout time_layout_two;
	}
}
