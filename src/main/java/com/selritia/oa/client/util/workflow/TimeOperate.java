/*
 * Static helpers that read the current date and time and do arithmetic on date strings. Full
 * timestamps go through one shared "yyyy-MM-dd HH:mm:ss" formatter, while the day and month
 * comparisons build their own formatters. getTimeString relies on getResult to decide how many
 * month periods to list before reaching the current month.
 */
package com.selritia.oa.client.util.workflow;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeOperate {
	private static SimpleDateFormat	Format	= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * @说明 返回一个String[] 年，月，日，时，分
	 */
	public static String[] getCurrentTimeArray() {
		Calendar c = Calendar.getInstance();
		String year = c.get(Calendar.YEAR) + "";
		String month = "";
		// Calendar months are zero-based, so one is added. Month and day are zero-padded to two
		// digits but hour and minute are not, so 9:05 gives "9" and "5".
		int MoI = c.get(Calendar.MONTH) + 1;
		if (MoI < 10)
			month = "0" + MoI;
		else
			month = MoI + "";
		String day = "";
		int DaI = c.get(Calendar.DAY_OF_MONTH);
		if (DaI < 10)
			day = "0" + DaI;
		else
			day = DaI + "";
		String hour = c.get(Calendar.HOUR_OF_DAY) + "";
		String minute = c.get(Calendar.MINUTE) + "";

		String[] data = new String[] { year, month, day, hour, minute };
		return data;
	}

	/**
	 * @说明 返回当前时间
	 * 
	 */
	public static String getCurrentTime() {
		return Format.format(new Date());
	}

	/**
	 * @说明 时间比较
	 * 
	 */
	public static int timeCompare(String newtime, String oldtime) {
		int timestamp = 0;
			try {
				// Difference in whole seconds, positive when newtime is later; stays 0 if either
				// string fails to parse.
				timestamp = (int) (((Format.parse(newtime)).getTime() - Format.parse(oldtime).getTime()) / 1000);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		return timestamp;
	}

	/**
	 * @说明 时间天数比较
	 * 
	 */
	public static String getTwoDay(String sj1, String sj2) {
		SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
		long day = 0;
		try {
			java.util.Date date = myFormatter.parse(sj1);
			java.util.Date mydate = myFormatter.parse(sj2);
			// Whole days between the dates, truncated toward zero, so two dates ten days apart
			// give "10"; an unparsable input returns an empty string.
			day = (date.getTime() - mydate.getTime()) / (24 * 60 * 60 * 1000);
		} catch (Exception e) {
			return "";
		}

		return day + "";
	}

	/**
	 * @说明 获取星期
	 * 
	 */
	public static String getWeek() {
		Date date = new Date();
		SimpleDateFormat dateFm = new SimpleDateFormat("EEEE");
		return dateFm.format(date);
	}

	/**
	 * @param startTime
	 * @param endTime
	 * @param cycle
	 * @return description: 获取处理周期
	 */
	public static String getTimeString(String startTime, String endTime, int cycle) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
		Calendar ca = null;
        Date d = new Date();
        String date = format.format(d);
        String backTime = null;
        StringBuffer sb = new StringBuffer();
        sb.append(startTime).append(" / ");
        
        // Periods are listed only when more than one month unit separates now from startTime. Each
        // pass appends the period end (start plus cycle months) and the next start (one month
        // after that), and loops while more than cycle units remain.
        if(TimeOperate.getResult(date, startTime)>1){
        	do {
        		ca = Calendar.getInstance();
            	try {
    				ca.setTime(format.parse(startTime));
    				ca.add(Calendar.MONTH, cycle);
            		d = ca.getTime();
            		backTime = format.format(d);
            		sb.append(backTime).append(",");
            		ca.setTime(format.parse(backTime));
            		ca.add(Calendar.MONTH,1);
            		d = ca.getTime();
            		backTime = format.format(d);
            		startTime = backTime;
            		sb.append(backTime).append(" / ");
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
            } 
            while (TimeOperate.getResult(date, backTime) > cycle);
        }
		// The result always ends with the current month, as in "start / end,next / ... / now".
		sb.append(date);
		return sb.toString();
	}

	/* 两个时间相减，结果为相差的月数 */
	public static int getResult(String s1, String s2) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
		long days = 0;
		try {
			java.util.Date d1 = format.parse(s1);
			java.util.Date d2 = format.parse(s2);
			// Months are approximated as 30-day blocks, so a January-to-March gap of 59 days
			// counts as 1; unparsable input yields 0.
			days = (d1.getTime() - d2.getTime()) / (24 * 60 * 60 * 1000) / 30;
		} catch (Exception e) {
		}
		return (int) days;
	}
}
