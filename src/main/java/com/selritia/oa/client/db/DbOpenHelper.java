/*
 * Opens the app's SQLite database at version 1 and defines its three tables: report drafts, chat
 * messages and alarms. onCreate builds them with if-not-exists statements, and onUpgrade drops all
 * three and rebuilds them.
 */
package com.selritia.oa.client.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DbOpenHelper extends SQLiteOpenHelper {
	
	/**
	 * Raising this above the stored version makes SQLiteOpenHelper call onUpgrade on the next
	 * open, which deletes every row in the three tables.
	 */
	private static final int VERSION = 1;
	/**
	 * Database file name; both constructors pass it with the same version, so each helper opens
	 * the same file.
	 */
	private static final String DBNAME = "selritia_jxt_db"; //数据库名
	private static final String TableName="jxt_alarm_chat_record";
	private static final String Id="_id";
	private static final String Title="title";
	private static final String Address="address";
	private static final String StartTime="startTime";
	private static final String EndTime="endTime";
	
	
	private String tabName;
	 private String key;
	 private String value;
	
	 public DbOpenHelper(Context c) {
		 super(c,DBNAME,null,VERSION);
	 }
	 
	 
	public DbOpenHelper(Context context, String tabName, String key,
			String value) {
		super(context,DBNAME, null, VERSION);
		this.key = key;
		this.value = value;
	}


	@Override
	public void onCreate(SQLiteDatabase db) {
		//存草稿箱的表
		String reportSql = "create table if not exists jxt_report_draft_box (" + 
		"id integer primary key autoincrement, " + 
		"userName varchar(500) not null," +
		"title text not null, " +
		"secondTitle text, " +
		"attachmentName text, " +
		"content text not null, " +
		"type text not null)";
		Log.i("tt", "........................create reportSql");
		db.execSQL(reportSql);
		String imSql = "create table if not exists jxt_im_chat_record (" + 
		"id integer primary key autoincrement, " + 
		"userName varchar(50) not null," +
		"userId integer not null," +
		"recvId integer not null, " +
		"content text not null, " +
		"time datetime not null, " +
		"isRead integer)";
		db.execSQL(imSql);
		
		// The _id column name matches the Id constant and the queries in AlarmControler, which
		// read it by name.
		String AlarmSql = "create table if not exists jxt_alarm_chat_record (" + 
		"_id integer primary key autoincrement, " + 
		"title varchar(1024) not null," +
		"address varchar(1024) not null," +
		"startTime datetime not null," +
		"endTime datetime not null)";
		db.execSQL(AlarmSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists jxt_im_chat_record");
		db.execSQL("drop table if exists jxt_alarm_chat_record");
		db.execSQL("drop table if exists jxt_report_draft_box");
		// Recreating through onCreate leaves empty tables in the version-1 layout.
		onCreate(db);
	} 
	
}
