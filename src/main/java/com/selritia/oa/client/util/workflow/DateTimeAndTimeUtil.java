/*
 * Opens date and time pickers for form fields and writes the chosen value both to the EditText and
 * to the form data array at the index held in the view's tag. It also builds the day, hour and
 * minute option arrays for duration spinners.
 */
package com.selritia.oa.client.util.workflow;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

/**
 * 表单日期时间项的选择框，以及时长下拉框的天、时、分选项.
 */
public class DateTimeAndTimeUtil {

	/** 天、时、分 */
	public static final String[] D = range(0, 31, false);
	/**
	 * D is "0" to "31" unpadded; H is "00" to "23" padded to two digits.
	 */
	public static final String[] H = range(0, 23, true);
	public static final String[] M = range(0, 59, true);

	/**
	 * Indexes 0 to 4 are read as year, month 1-12, day, hour and minute, so the array needs at
	 * least five entries.
	 */
	private int[] time;
	private String[] dataCollect;

	/**
	 * @param time 当前年、月(1-12)、日、时、分，作为选择框初值
	 * @param date 当前日期 y-m-d
	 * @param clock 当前时间 h:m
	 * @param dataCollect 表单数据数组，按表单项序号存值
	 */
	public DateTimeAndTimeUtil(Context context, int[] time, String date, String clock, String[] dataCollect) {
		this.time = time;
		this.dataCollect = dataCollect;
	}

	/**
	 * 弹出选择框，结果写入输入框和表单数据数组.
	 * 
	 * @param view 表单项视图，tag为序号
	 * @param type 1 日期+时间，2 日期，3 年月
	 */
	public void picker(final Context context, final View view, final EditText et, final int type) {
		// DatePicker months count from 0, hence time[1] - 1 here and month + 1 when the result is
		// formatted.
		new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker picker, int year, int month, int day) {
				// Type 3 drops the day: picking the first month and day 5 gives "Y-1" for type 3
				// and "Y-1-5" otherwise, with no zero padding.
				final String date = type == 3 ? year + "-" + (month + 1) : year + "-" + (month + 1) + "-" + day;
				// Only type 1 goes on to a time dialog; every other type, not just 2 and 3, stores
				// the date alone.
				if (type != 1) {
					set(view, et, date);
					return;
				}
				// The time is joined with two spaces and unpadded, so 9:05 is stored as "9:5".
				new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker picker, int hour, int minute) {
						set(view, et, date + "  " + hour + ":" + minute);
					}
				}, time[3], time[4], true).show();
			}
		}, time[0], time[1] - 1, time[2]).show();
	}

	private void set(View view, EditText et, String value) {
		et.setText(value);
		// The tag must be a String holding an integer index inside the array; anything else throws
		// here, after the EditText has already changed.
		dataCollect[Integer.parseInt((String) view.getTag())] = value;
	}

	/**
	 * Both ends are inclusive: range(0, 23, true) gives 24 entries, "00" to "23".
	 */
	private static String[] range(int from, int to, boolean twoDigits) {
		String[] values = new String[to - from + 1];
		for (int i = from; i <= to; i++) {
			// Only values below 10 get a leading zero.
			values[i - from] = twoDigits && i < 10 ? "0" + i : String.valueOf(i);
		}
		return values;
	}
}
