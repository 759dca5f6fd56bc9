/*
 * Stores and reads chat messages in a local SQLite table through a DbOpenHelper. Each public
 * method opens its own database handle and closes it in finally, so no connection is held between
 * calls. Both reads go through one private query, which orders rows by id and turns each row into
 * an Im. setRead sets isRead to 0 across a whole conversation.
 */
package com.selritia.oa.client.db.im;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selritia.oa.client.datamodel.im.Im;
import com.selritia.oa.client.db.DbOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天记录(jxt_im_chat_record): userId 为本机用户, recvId 为对方, userName 为发言人,
 * isRead 1 为未读的来信, 0 为已读或自己发出的
 */
public class ImDbControler {

	private DbOpenHelper openHelper;

	public ImDbControler(Context context) {
		openHelper = new DbOpenHelper(context);
	}

	/**
	 * Returns true only when SQLite reports a row id other than -1; any exception is printed and
	 * turned into false instead of being thrown.
	 */
	public boolean insert(String userName, int userId, int recvId, String content, String time, int isRead) {
		SQLiteDatabase db = null;
		try {
			db = openHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("userName", userName);
			values.put("userId", userId);
			values.put("recvId", recvId);
			values.put("content", content);
			values.put("time", time);
			values.put("isRead", isRead);
			return db.insert("jxt_im_chat_record", null, values) != -1;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (db != null)
				db.close();
		}
	}

	/**
	 * 未读的来信, 每条一个 Im
	 */
	public List<Im> getUnRead(int userId) {
		return query("userId = ? and isRead = 1", new String[] { String.valueOf(userId) });
	}

	/**
	 * 与对方的全部聊天记录, 按先后
	 */
	public List<Im> getHistory(int userId, int recvId) {
		// The shared query sorts by the id column, so rows come back in insertion order, not
		// sorted by the time text.
		return query("userId = ? and recvId = ?", new String[] { String.valueOf(userId), String.valueOf(recvId) });
	}

	/**
	 * 将对方的来信设为已读
	 */
	public void setRead(int userId, int recvId) {
		// Unlike insert, this method has no catch, so a database error reaches the caller after
		// the handle is closed; the update covers every row of the pair, including sent messages
		// that already hold 0.
		SQLiteDatabase db = null;
		try {
			db = openHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("isRead", 0);
			db.update("jxt_im_chat_record", values, "userId = ? and recvId = ?",
					new String[] { String.valueOf(userId), String.valueOf(recvId) });
		} finally {
			if (db != null)
				db.close();
		}
	}

	private List<Im> query(String where, String[] args) {
		List<Im> list = new ArrayList<Im>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = openHelper.getReadableDatabase();
			// Passing null for the columns selects them all; ordering by id keeps rows in
			// insertion order.
			cursor = db.query("jxt_im_chat_record", null, where, args, null, null, "id");
			while (cursor.moveToNext()) {
				Im im = new Im();
				im.setReceiverId(cursor.getInt(cursor.getColumnIndex("recvId")));
				// The userName column, which holds the speaker, is what fills receiverName.
				im.setReceiverName(cursor.getString(cursor.getColumnIndex("userName")));
				im.setContent(cursor.getString(cursor.getColumnIndex("content")));
				im.setTime(cursor.getString(cursor.getColumnIndex("time")));
				im.setIsRead(cursor.getInt(cursor.getColumnIndex("isRead")));
				list.add(im);
			}
		} finally {
			// The cursor is closed before the database that owns it.
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		}
		return list;
	}
}
