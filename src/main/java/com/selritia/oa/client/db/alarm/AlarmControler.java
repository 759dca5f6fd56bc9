/*
 * Reads and writes the alarm table through DbOpenHelper, opening the database for each call and
 * closing it in a finally block. Writes return a boolean that is false when an exception was
 * caught. Queries return lists of _id values, or null when an exception was caught. Times are
 * compared as text against the current moment formatted as yyyy-MM-dd HH-mm-ss.
 */
package com.selritia.oa.client.db.alarm;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.selritia.oa.client.db.DbOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AlarmControler {
	
	/**
	 * Each query replaces this with a fresh list, so a list returned earlier is not changed by a
	 * later call.
	 */
	List<Integer> list = new ArrayList<Integer>();
	
	DbOpenHelper openHelper = null;
	
	public AlarmControler(Context context) {
		openHelper = new DbOpenHelper(context);
	}
	
	public boolean insert(String title, String address,String startTime,String endTime){
		boolean success = true;
		SQLiteDatabase db = null;	
		try {
			db = openHelper.getWritableDatabase();
			String sql = "insert into jxt_alarm_chat_record (title, address, startTime, endTime) values(?, ?, ?, ?)";
			 
			 db.execSQL(sql, new Object[]{title,address,startTime,endTime});
		} catch (Exception e) {
			success = false;
			e.printStackTrace();
		}finally{
			if(db!=null){
				db.close();
			}
		}
		return success;
	}
	
	public boolean update(int id,String title, String address,String startTime,String endTime) {
		boolean success = true;
		// The id is an int concatenated into the SQL, while the four text values are bound.
		String sql="update jxt_alarm_chat_record set title = ?, address = ?, startTime = ?, endTime = ? where _id = " + id;
		SQLiteDatabase db = null;	
		try {
			db = openHelper.getWritableDatabase();
			db.execSQL(sql, new String[]{title,address,startTime,endTime});
		} catch (Exception e) {
			success = false;
			e.printStackTrace();
		}finally{
			if(db != null){
				db.close();
			}
		}
		return success;
	}
	
	/**
	 * 删除历史闹钟
	 */
	public boolean delete() {
		boolean success = true;
		String sql="delete from jxt_alarm_chat_record where startTime < ?" ;
		SQLiteDatabase db = null;	
		
		Date nowTime = new Date();
		// The current time is bound as a string and compared as text, so rows sort by time only
		// when their startTime uses this same zero-padded pattern with hyphens in the time part.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
		String timeStr = sdf.format(nowTime);
		Log.e("nowTime",".." + timeStr);
		
		try {
			db = openHelper.getWritableDatabase();
			db.execSQL(sql, new String[]{timeStr});
		} catch (Exception e) {
			success = false;
			e.printStackTrace();
		}finally{
			if(db != null){
				db.close();
			}
		}
		return success;
	}
	
	
	
	/**
	 * 根据闹钟的信息,获取当前保存的id
	 */
	public List<Integer> getRecordId(String title, String address,String startTime,String endTime) {
		SQLiteDatabase db = null;	
		Cursor cursor = null;
		try {
			db = openHelper.getWritableDatabase();
			String sql = "select _id from jxt_alarm_chat_record where title = ? and address = ? and startTime = ? and endTime = ?";
			
			cursor = db.rawQuery(sql, new String[]{title,address,startTime,endTime});
			// Several rows can share all four values, so this can hold more than one id; it is
			// empty when none match.
			list = new ArrayList<Integer>();
		    while(cursor.moveToNext()){
		    	list.add(cursor.getInt(cursor.getColumnIndex("_id")));
		    }
		    
		    return list;
		}catch(Exception e) {
	         e.printStackTrace();  
		}finally{
			if(cursor != null){
				cursor.close();
			}
			if(db != null){
				db.close();
			}
		}
		return null;
	}
	
	/**
	 * 获取还没过时的闹钟
	 */
	public List<Integer> getAlarm() {
		SQLiteDatabase db = null;	
		Cursor cursor = null;
		String sql = "select * from jxt_alarm_chat_record where startTime > ? ";
		
		Date nowTime = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
		String timeStr = sdf.format(nowTime);
		Log.e("nowTime",".." + timeStr);
		
		try {
			
			// Only rows whose startTime is strictly later than now are returned; a row equal to
			// now matches neither this query nor delete.
			db = openHelper.getReadableDatabase();
			cursor = db.rawQuery(sql, new String[]{timeStr});
			list = new ArrayList<Integer>();
		    while(cursor.moveToNext()){
		    	list.add(cursor.getInt(cursor.getColumnIndex("_id"))); 
		    }
		    return list;
		} catch (Exception e) {
	         e.printStackTrace();  
		}finally{
			if(cursor != null){
				cursor.close();
			}
			if(db != null){
				db.close();
			}
		}
		return null;
	}
	
	
}
