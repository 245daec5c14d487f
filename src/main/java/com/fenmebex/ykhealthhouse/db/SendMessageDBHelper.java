/*
 * Stores sent messages in a local SQLite table, sendmessagelist. Each row holds contact fields,
 * message content, a send time and an isSend flag. openDatabase must run first: it creates the
 * static dbInstance once through the inner helper, and every SendMessageDBHelper object then uses
 * that same handle. insert copies fixed keys from a map into a row. modify changes isSend on rows
 * matched by their content. searchOneInfo reports whether a matching row exists. getAllItems
 * returns one page, newest sendTime first. The delete methods remove one row or all rows.
 */
package com.fenmebex.ykhealthhouse.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SendMessageDBHelper {
	/**
	 * File name given to the helper; the database file is created under this name on first open.
	 */
	private static final String DB_DBNAME = "SendMessage"; // 要创建或要打开的数据库文件名称
	public static final String DB_TABLENAME = "sendmessagelist";

	/**
	 * Static, so it is shared by all instances and stays set after the first openDatabase. Until
	 * then it is null, and every data method throws NullPointerException.
	 */
	public static SQLiteDatabase dbInstance; // 数据库操作类
	private Context context;

	/**
	 * Written by the inner helper's onCreate, which builds the CREATE TABLE text into it.
	 */
	private StringBuffer tableCreate; // 创建表语句
	public static final int VERSION = 1; // 当前数据库版本号

	private MySendMessageDBHelper myDBHelper;

	/**
	 * Only stores the context; nothing is opened until openDatabase is called.
	 */
	public SendMessageDBHelper(Context context) {
		this.context = context;
	}

	// 如果数据库没有建立就建立，获得数据库实例
	public void openDatabase() {
		// Only the first call, across all instances, builds the helper and opens the handle; later
		// calls reuse the static one.
		if (dbInstance == null) {
			myDBHelper = new MySendMessageDBHelper(context, DB_DBNAME, VERSION);
			dbInstance = myDBHelper.getWritableDatabase();
		}
	}

	// 往数据库里增加记录的调用方法
	public long insert(HashMap<String, String> map) {

		ContentValues values = new ContentValues();

		// A key missing from the map gives null, which is stored as NULL in that column.
		values.put("name", map.get("name"));
		values.put("photoUrl", map.get("photoUrl"));
		values.put("expertId", map.get("expertId"));
		values.put("mobilePhone", map.get("mobilePhone"));
		values.put("department", map.get("department"));
		values.put("hospital", map.get("hospital"));
		values.put("specialty", map.get("specialty"));
		values.put("technicalTitle", map.get("technicalTitle"));
		values.put("content", map.get("content"));
		values.put("sendTime", map.get("sendTime"));
		values.put("isSend", map.get("isSend"));
		// Returns the new row's _id, or -1 if the insert fails.
		return dbInstance.insert(DB_TABLENAME, null, values);
	}

	// 删除数据库里内容的时候的调用方法
	public void delete(int _id) {
		// The int is joined into the WHERE text as a quoted value instead of being bound as an
		// argument.
		dbInstance.delete(DB_TABLENAME, " _id = '" + _id + "'", null);
	}

	public void deleteAll(List<HashMap<String, String>> allInfo) {
		String sql = "delete from sendmessagelist where _id  > 0"; // _id > 0 会删除所有行
		dbInstance.execSQL(sql);
	}

	// 修改数据库里的数据
	public void modify(String isSend, String value, String name,  String mobilePhone,
			String content, String sendTime) {

		// The row whose isSend, name, mobilePhone, content and sendTime equal the arguments gets
		// isSend set to value.
		ContentValues values = new ContentValues();
		values.put("isSend", value);
		// Every row that matches all five values has isSend changed to value, so duplicate rows
		// all change together. A null name, phone, content or time is matched as the text null.
		dbInstance.update("sendmessagelist", values,
				"isSend=? and name=? and mobilePhone=? and content=? and sendTime=?",
				new String[] { isSend, String.valueOf(name), String.valueOf(mobilePhone),
						String.valueOf(content), String.valueOf(sendTime) });
	}
	/**
	 * 查找一条信息记录是否已经存在
	 * @param name
	 * @param mobilePhone
	 * @param content
	 * @param sendTime
	 * @return true 存在已发送的邀请信息   false 没有查找到
	 */
	public Boolean searchOneInfo(String name,  String mobilePhone, String content, String sendTime) {

		String searchSentence = "SELECT  *  FROM sendmessagelist WHERE name = ? and mobilePhone = ? and content = ? and sendTime = ?;";
		Cursor rawQuery = dbInstance.rawQuery(searchSentence, new String[] {
				 String.valueOf(name), String.valueOf(mobilePhone), String.valueOf(content), String.valueOf(sendTime) });
		// Count and moveToFirst are read before close, because the cursor cannot be used
		// afterwards.
		int count = rawQuery.getCount();
		boolean moveToFirst = rawQuery.moveToFirst();
		rawQuery.close();
		// True only when at least one row matched; moveToFirst succeeds exactly when the count is
		// 1 or more.
		if (rawQuery != null && count >= 1) {
			if (moveToFirst) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	// 获取数据库里所有内容的调用方法
	@SuppressWarnings("unused")
	public List<HashMap<String, Object>> getAllItems(int currentPage,
			int pageSize) {
		// Page numbers start at 1. For example, currentPage 3 with pageSize 10 gives offset 20 and
		// limit 10, so rows 21 to 30 are returned. sendTime is a text column, so the order is
		// string order.
		int firstResult = (currentPage - 1) * pageSize;
		int maxResult = pageSize;
		String sql = "select * from sendmessagelist ORDER BY sendTime desc limit ?,?";
		Cursor cursor = dbInstance.rawQuery(sql, new String[] {
				String.valueOf(firstResult), String.valueOf(maxResult) });
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		// An empty page returns null rather than an empty list, so callers must check for null.
		if (cursor != null && cursor.getCount() >= 1) { // 获取数据游标对象
			HashMap<String, Object> map;
			while (cursor.moveToNext()) {
				map = new HashMap<String, Object>();
				int _id = cursor.getInt(cursor.getColumnIndex("_id"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String photoUrl = cursor.getString(cursor.getColumnIndex("photoUrl"));
				String expertId = cursor.getString(cursor.getColumnIndex("expertId"));
				String mobilePhone = cursor.getString(cursor.getColumnIndex("mobilePhone"));
				String department = cursor.getString(cursor.getColumnIndex("department"));
				String hospital = cursor.getString(cursor.getColumnIndex("hospital"));
				String specialty = cursor.getString(cursor.getColumnIndex("specialty"));
				String technicalTitle = cursor.getString(cursor.getColumnIndex("technicalTitle"));
				String content = cursor.getString(cursor.getColumnIndex("content"));
				String sendTime = cursor.getString(cursor.getColumnIndex("sendTime"));
				String isSend = cursor.getString(cursor.getColumnIndex("isSend"));
			
				map.put("_id", _id);
				map.put("name", name);					
				map.put("photoUrl", photoUrl);
				// expertId is put under the key healthInfoId, so readers must use that key, not
				// expertId.
				map.put("healthInfoId", expertId);						
				map.put("mobilePhone", mobilePhone);
				map.put("department", department);					
				map.put("hospital", hospital);
				map.put("specialty", specialty);						
				map.put("technicalTitle", technicalTitle);
				map.put("content", content);					
				map.put("sendTime", sendTime);
				map.put("isSend", isSend);					
				list.add(map);

			}
			cursor.close(); // 关闭游标

			if (list.size() == 0) {
				list = null;
			}
			return list;
		} else {
			System.out.println("没有查到数据");
			if (cursor != null) {
				cursor.close();
			}
			return null;
		}

	}

	// 数据库的内部类，用于数据库的创建和更新
	class MySendMessageDBHelper extends SQLiteOpenHelper {
		/**
		 * Passes a null cursor factory, so default cursors are used.
		 */
		public MySendMessageDBHelper(Context context, String name, int version) {
			super(context, name, null, version);
		}

		/**
		 * Runs only when the database file does not exist yet. _id is an autoincrement primary
		 * key, so delete by _id uses values that insert returned.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) { // 当数据库首次创建时执行在此调用创建表的方法

			tableCreate = new StringBuffer();
			tableCreate.append("create table ").append(DB_TABLENAME)
					.append(" (").append("_id integer primary key autoincrement,") 
					.append("name text,")//:名称
					.append("photoUrl text,")//图片URL
					.append("expertId text,")//专家ID
					.append("mobilePhone text,")//:电话
					.append("department text,")//:科室
					.append("hospital text,")//:医院
					.append("specialty text,")//:专业
					.append("technicalTitle text,")//职称
					.append("content text,")//:邀请信内容
					.append("isSend text,")//:是否发送
					.append("sendTime text")//:发送时间
					.append(")");

			try {
				db.execSQL(tableCreate.toString());
			} catch (SQLiteException e) {
			}
		}

		/**
		 * Drops and rebuilds the table, so every stored message is lost when VERSION goes up.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { // 当数据库需要升级时执行在此调用重建表的方法
			String dropUser = "DROP TABLE IF EXISTS " + DB_TABLENAME;
			try {
				db.execSQL(dropUser);
				// Relies on myDBHelper already being set. openDatabase assigns it before
				// getWritableDatabase, which is the call that triggers this upgrade.
				myDBHelper.onCreate(db);
			} catch (SQLiteException e) {
				Log.i("", "数据库重建异常，请检查！！");
			}
		}

	}

}
