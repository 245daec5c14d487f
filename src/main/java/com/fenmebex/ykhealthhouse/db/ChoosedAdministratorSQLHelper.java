/*
 * Adds chosen experts one at a time to choosedadministratorlist in ChoosedAdministrator.db and
 * reads them back as string maps, all through ChoosedAdministratorHelper. Each method fetches a
 * connection from the helper and closes it before returning, so methods can be called in any
 * order. Reads use column positions that follow the helper's CREATE statement, and both reads
 * return null when nothing matches.
 */
package com.fenmebex.ykhealthhouse.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChoosedAdministratorSQLHelper {

	private ChoosedAdministratorHelper helper;
	private SQLiteDatabase db;
	private Context context;

	/**
	 * Opening a connection here creates the database file and table on first use.
	 */
	public ChoosedAdministratorSQLHelper(Context context) {
		helper = new ChoosedAdministratorHelper(context);
		db = helper.getWritableDatabase();
		this.context = context;
	}

	public void openDB() {
		if (!db.isOpen()) {
			db = helper.getWritableDatabase();
		}
	}

	/**
	 * 插入专员列表
	 */
	public void insertInfo(HashMap<String, Object> hashMap) {
		db = helper.getWritableDatabase();
		// Each value is cast to String, so a non-String value throws ClassCastException. A missing
		// key gives null, which only expertName rejects through its NOT NULL constraint, making
		// execSQL throw.
		String expertName = (String) hashMap.get("expertName");
		String expertId = (String) hashMap.get("expertId");
		String studioId = (String) hashMap.get("studioId");
		String photoUrl = (String) hashMap.get("photoUrl");
		String orgHospital = (String) hashMap.get("orgHospital");
		String expertTypeName = (String) hashMap.get("expertTypeName");
		String isMemberRelation = (String) hashMap.get("isMemberRelation");

		String sql = "insert into choosedadministratorlist(expertName,"
				+ "expertId,"
				+ "studioId,"
				+ "photoUrl,"
				+ "orgHospital,"
				+ "expertTypeName,"
				+ "isMemberRelation) values(?,?,?,?,?,?,?)";
		// Each call appends a row, and the table has no key, so inserting the same expert twice
		// stores two rows.
		db.execSQL(sql, new Object[] { expertName, expertId, studioId,
				photoUrl, orgHospital, expertTypeName, isMemberRelation });
		// The connection is closed here, and the next call reopens it.
		db.close();
	}

	/**
	 * 查询所有数据
	 */
	public List<HashMap<String, String>> searchChoosedInfo() {
		db = helper.getWritableDatabase();
		String sql = "select  *  from choosedadministratorlist;";
		Cursor cursor = db.rawQuery(sql, new String[] {});
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		// There is no ORDER BY, so rows come back in whatever order SQLite returns them.
		while (cursor.moveToNext()) {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			String expertName = cursor.getString(0);
			String expertId = cursor.getString(1);
			String studioId = cursor.getString(2);
			String photoUrl = cursor.getString(3);
			String orgHospital = cursor.getString(4);
			String expertTypeName = cursor.getString(5);
			String isMemberRelation = cursor.getString(6);

			hashMap.put("expertName", expertName);
			hashMap.put("expertId", expertId);
			hashMap.put("studioId", studioId);
			hashMap.put("photoUrl", photoUrl);
			hashMap.put("orgHospital", orgHospital);
			hashMap.put("expertTypeName", expertTypeName);
			hashMap.put("isMemberRelation", isMemberRelation);
			list.add(hashMap);
		}
		cursor.close();
		db.close();
		return list.size() == 0 ? null : list;
	}

	/**
	 * 根据专家名称模糊查询数据
	 */
	public List<HashMap<String, String>> searchOneInfo(String name) {
		String searchSentence = "SELECT  *  FROM choosedadministratorlist WHERE expertName like ?;";
		db = helper.getWritableDatabase();
		// The name is wrapped in wildcards, so "Wang" searches "%Wang%" and matches any expertName
		// containing it. A null name becomes the literal pattern "%null%" through Java string
		// concatenation.
		Cursor cursor = db.rawQuery(searchSentence, new String[] { "%" + name + "%" });
		cursor.getCount();
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		if (cursor.moveToFirst()) {
			// 按行数一条条查询
			do {
				HashMap<String, String> hashMap = new HashMap<String, String>();
				String expertName = cursor.getString(0);
				String expertId = cursor.getString(1);
				String studioId = cursor.getString(2);
				String photoUrl = cursor.getString(3);
				String orgHospital = cursor.getString(4);
				String expertTypeName = cursor.getString(5);
				String isMemberRelation = cursor.getString(6);

				hashMap.put("expertName", expertName);
				hashMap.put("expertId", expertId);
				hashMap.put("studioId", studioId);
				hashMap.put("photoUrl", photoUrl);
				hashMap.put("orgHospital", orgHospital);
				hashMap.put("expertTypeName", expertTypeName);
				hashMap.put("isMemberRelation", isMemberRelation);
				list.add(hashMap);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		// A null result, rather than an empty list, means no match.
		return list.size() == 0 ? null : list;
	}

}
