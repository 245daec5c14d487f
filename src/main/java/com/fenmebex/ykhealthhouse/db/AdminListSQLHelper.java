/*
 * Keeps a replaceable list of staff entries (name, receiver type, hospital, receiver id, expert
 * id, phone) in the adminlist table of the database opened through AdministratorListHelper, and
 * turns rows back into string maps. Each public method fetches a connection from the helper into
 * the db field and closes it before returning, so calls can come in any order on one instance.
 * insertInfo replaces the whole table in one transaction. The two search methods read rows by
 * column position and return null instead of an empty list.
 */
package com.fenmebex.ykhealthhouse.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdminListSQLHelper {

	private AdministratorListHelper helper;
	private SQLiteDatabase db;
	private Context context;

	/**
	 * Opening a writable connection here creates the database file and table on construction,
	 * through AdministratorListHelper.onCreate.
	 */
	public AdminListSQLHelper(Context context) {
		helper = new AdministratorListHelper(context);
		db = helper.getWritableDatabase();
		this.context = context;
	}

	/**
	 * The other methods fetch a connection themselves, so they do not depend on this call.
	 */
	public void openDB() {
		if (!db.isOpen()) {
			db = helper.getWritableDatabase();
		}
	}

	/**
	 * 插入专员列表
	 */
	public void insertInfo(List<HashMap<String, String>> list) {
		db = helper.getWritableDatabase();

		// Dropping and recreating inside one transaction means a failed insert rolls back the drop
		// too, leaving the previous rows in place; a null value hitting a NOT NULL column is one
		// such failure.
		db.beginTransaction();
		try {
		db.execSQL("drop table adminlist;");

		// This schema must match AdministratorListHelper.onCreate and the column order the search
		// methods read: name at 0 through mobilePhone at 5.
		String administratorListSql = "create table adminlist( "
				+ "name VARCHAR(10) NOT NULL," + "receiverTypeName VARCHAR(50) NOT NULL"
				+ "," + "orgHospital  VARCHAR(50) NOT NULL," + "receiverId VARCHAR(50) NOT NULL"
				+ "," + "expertId VARCHAR(50) NOT NULL," + "mobilePhone VARCHAR(15) NOT NULL);";
		try {
			db.execSQL(administratorListSql);
		} catch (SQLiteException e) {
			System.out.println("数据库创建表异常，请检查！！！");
		}
		System.out.println("create db successfully...");

		// An empty list commits an empty table.
		for (HashMap<String, String> hashMap : list) {
			String name = hashMap.get("name");
			String receiverTypeName = hashMap.get("receiverTypeName");
			String orgHospital = hashMap.get("orgHospital");
			String receiverId = hashMap.get("receiverId");
			String expertId = hashMap.get("expertId");
			String mobilePhone = hashMap.get("mobilePhone");
			String sql = "insert into adminlist(name,"
					+ "receiverTypeName,"
					+ "orgHospital,"
					+ "receiverId,"
					+ "expertId,"
					+ "mobilePhone) values(?,?,?,?,?,?)";
			db.execSQL(sql, new Object[] { name, receiverTypeName, orgHospital,
					receiverId, expertId, mobilePhone });

		}
		db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			// The connection is closed even on failure, and the next call reopens it through the
			// helper.
			db.close();
		}
	}

	/**
	 * 查询所有数据
	 */
	public List<HashMap<String, String>> searchAllInfo() {
		db = helper.getWritableDatabase();
		String sql = "select  *  from adminlist;";
		Cursor cursor = db.rawQuery(sql, new String[] {});
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		while (cursor.moveToNext()) {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			String name = cursor.getString(0);
			String receiverTypeName = cursor.getString(1);
			String orgHospital = cursor.getString(2);
			String receiverId = cursor.getString(3);
			String expertId = cursor.getString(4);
			String mobilePhone = cursor.getString(5);
			hashMap.put("name", name);
			hashMap.put("receiverTypeName", receiverTypeName);
			hashMap.put("orgHospital", orgHospital);
			hashMap.put("receiverId", receiverId);
			hashMap.put("expertId", expertId);
			hashMap.put("mobilePhone", mobilePhone);
			
			list.add(hashMap);
		}
		cursor.close();
		db.close();
		// An empty table gives null, not an empty list, so callers must check for null.
		return list.size() == 0 ? null : list;
	}

	/**
	 * 根据名称模糊查询数据
	 */
	public List<HashMap<String, String>> searchOneInfo(String name) {
		String searchSentence = "SELECT  *  FROM adminlist WHERE name like ?;";
		db = helper.getWritableDatabase();
		// The name is wrapped in wildcards, so "Li" becomes "%Li%" and matches any name containing
		// Li. An empty name gives "%%", which matches every row.
		Cursor cursor = db.rawQuery(searchSentence, new String[] { "%" + name + "%" });
		cursor.getCount();
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		if (cursor.moveToFirst()) {
			// 按行数一条条查询
			do {
				HashMap<String, String> hashMap = new HashMap<String, String>();
				String name_ = cursor.getString(0);
				String receiverTypeName = cursor.getString(1);
				String orgHospital = cursor.getString(2);
				String receiverId = cursor.getString(3);
				String expertId = cursor.getString(4);
				String mobilePhone = cursor.getString(5);
				hashMap.put("name", name_);
				hashMap.put("receiverTypeName", receiverTypeName);
				hashMap.put("orgHospital", orgHospital);
				hashMap.put("receiverId", receiverId);
				hashMap.put("expertId", expertId);
				hashMap.put("mobilePhone", mobilePhone);
				
				list.add(hashMap);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return list.size() == 0 ? null : list;
	}

}
