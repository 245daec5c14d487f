/*
 * Reads disease rows from table dis_disease_info through one writable SQLite handle that it gets
 * from DBHelper. queryByName and queryBySpell each call a private method that builds a SQL string.
 * That string can limit PRONE_POPULATION to NULL or to the given sex. Each matching row is then
 * copied into a small map. getDiseaseInfo fetches the detail columns of one row by DISEASE_ID. All
 * queries share the db field: after closeDB, call openDB before querying again.
 */
package com.fenmebex.ykhealthhouse.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SQLHelper {
	/**
	 * Shared by every query method. openDB replaces it when it has been closed.
	 */
	private SQLiteDatabase db;
	private DBHelper helper;

	/**
	 * The database is opened here, so a new instance can be queried without calling openDB first.
	 */
	public SQLHelper(Context context) {
		// 创建数据库的操作类
		helper = new DBHelper(context);
		// 初始化SQLite数据库
		db = helper.getWritableDatabase();

	}

	/**
	 * 打开数据库
	 */
	public void openDB() {
		// Asks the helper for a handle only when the current one is closed; on an open handle it
		// does nothing.
		if (!db.isOpen()) {
			db = helper.getWritableDatabase();
		}
	}

	/**
	 * 根据name，模糊查询数据
	 * 
	 * @param name
	 */
	public List<HashMap<String, Object>> queryByName(String name, String sex) {
		List<HashMap<String, Object>> infoList = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map;
		// Since the query is SELECT *, the columns DISEASE_ID and DISEASE_NAME must exist in
		// dis_disease_info, or getColumnIndex returns -1.
		Cursor cursor = queryTheCursorByName(name, sex);
		// Each row becomes one map, keyed SYMPTOM_ID and SYMPTOM_NAME though the values come from
		// disease columns. No match gives an empty list, not null.
		while (cursor.moveToNext()) {
			map = new HashMap<String, Object>();
			// 症状ID
			map.put("SYMPTOM_ID",
					cursor.getString(cursor.getColumnIndex("DISEASE_ID")));
			// 症状名称
			map.put("SYMPTOM_NAME",
					cursor.getString(cursor.getColumnIndex("DISEASE_NAME")));
			infoList.add(map);
		}
		// Closed once every row has been copied, since the returned maps hold plain values and no
		// longer need the cursor.
		cursor.close();
		return infoList;
	}

	/**
	 * 根据spell，模糊查询数据
	 * 
	 * @param spell
	 */
	public List<HashMap<String, Object>> queryBySpell(String spell, String sex) {
		List<HashMap<String, Object>> infoList = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map;
		// The row copying is the same as in queryByName; only the WHERE clause built below
		// differs.
		Cursor cursor = queryTheCursorBySpell(spell, sex);
		while (cursor.moveToNext()) {
			map = new HashMap<String, Object>();
			// 症状ID
			map.put("SYMPTOM_ID",
					cursor.getString(cursor.getColumnIndex("DISEASE_ID")));
			// 症状名称
			map.put("SYMPTOM_NAME",
					cursor.getString(cursor.getColumnIndex("DISEASE_NAME")));
			infoList.add(map);
		}
		cursor.close();
		return infoList;
	}

	/**
	 * 根据名称获取ID
	 * 
	 * @param name
	 */
	private Cursor queryTheCursorByName(String name, String sex) {
		String sql = null;
		// 模糊匹配参数，以绑定方式传入
		String like = "%" + name + "%";
		// A null or empty sex adds no population filter. The exact text 男 keeps rows whose
		// PRONE_POPULATION is 男 or NULL. Any other non-empty value, not only 女, keeps rows marked
		// 女 or NULL.
		if (TextUtils.isEmpty(sex)) {
			sql = "SELECT * FROM dis_disease_info WHERE DISEASE_NAME like ? OR DISEASE_OTHER_NAME like ?";
		} else {
			if (sex.equals("男")) {
				sql = "SELECT * FROM dis_disease_info WHERE (DISEASE_NAME like ?"
						+ " OR DISEASE_OTHER_NAME like ?"
						+ ")  AND (PRONE_POPULATION IS NULL OR PRONE_POPULATION = '男' )";
			} else {
				sql = "SELECT * FROM dis_disease_info WHERE ( DISEASE_NAME like ?"
						+ " OR DISEASE_OTHER_NAME like ?"
						+ " ) AND (PRONE_POPULATION IS NULL OR PRONE_POPULATION = '女' )";
			}
		}
		// Both placeholders get the same pattern. For example, name 感 becomes %感%, which matches
		// it anywhere in either name column. A null name becomes the text %null%.
		Cursor cursor = db.rawQuery(sql, new String[] { like, like });
		return cursor;
	}

	/**
	 * 根据spell获取ID
	 * 
	 * @param spell
	 */
	private Cursor queryTheCursorBySpell(String spell, String sex) {
		String sql = null;
		// Sex is handled as in queryTheCursorByName, but here SPELL must equal the argument
		// exactly; no LIKE is used.
		if (TextUtils.isEmpty(sex)) {
			sql = "SELECT * FROM dis_disease_info WHERE SPELL = ? ";
		} else {
			if (sex.equals("男")) {
				sql = "SELECT * FROM dis_disease_info WHERE SPELL = ?"
						+ "  AND (PRONE_POPULATION IS NULL OR PRONE_POPULATION = '男' )";
			} else {
				sql = "SELECT * FROM dis_disease_info WHERE SPELL = ?"
						+ " AND (PRONE_POPULATION IS NULL OR PRONE_POPULATION = '女' )";
			}
		}
		// String.valueOf turns a null spell into the text null, so that string is bound rather
		// than SQL NULL.
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(spell) });
		return cursor;
	}

	/**
	 * 获疾病详情
	 * 
	 * @param SYMPTOM_ID
	 */
	private Cursor queryDiseaseInfoCursor(String SYMPTOM_ID) {
		// A null column list selects every column. The ID is bound as an argument, not joined into
		// the SQL.
		Cursor curfin = db.query("dis_disease_info", null, "DISEASE_ID = ?",
				new String[] { SYMPTOM_ID }, null, null, null);
		return curfin;
	}

	/**
	 * 获疾病详情
	 * 
	 * @param SYMPTOM_ID
	 *            ID
	 */
	public HashMap<String, Object> getDiseaseInfo(String SYMPTOM_ID) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		Cursor cursor = queryDiseaseInfoCursor(SYMPTOM_ID);
		// Only the first matching row is read. With no match the map stays empty, not null, so
		// callers must expect missing keys.
		if (cursor.moveToNext()) {
			// 疾病ID
			map.put("DISEASE_ID",
					cursor.getString(cursor.getColumnIndex("DISEASE_ID")));
			// 疾病名称
			map.put("DISEASE_NAME",
					cursor.getString(cursor.getColumnIndex("DISEASE_NAME")));
			// 疾病摘要
			map.put("DISEASE_SUMMARY", cursor.getString(cursor
					.getColumnIndex("DISEASE_SUMMARY")));
			// 疾病原因
			map.put("DISEASE_CAUSE",
					cursor.getString(cursor.getColumnIndex("DISEASE_CAUSE")));
			// 症状描述
			map.put("SYMPTOM_DESCRIPTION", cursor.getString(cursor
					.getColumnIndex("SYMPTOM_DESCRIPTION")));
			// 饮食安处
			map.put("FOOD_SAFE",
					cursor.getString(cursor.getColumnIndex("FOOD_SAFE")));
			// 预防
			map.put("PREVENTION",
					cursor.getString(cursor.getColumnIndex("PREVENTION")));
			// 治疗
			map.put("TREATMENT",
					cursor.getString(cursor.getColumnIndex("TREATMENT")));
			// 检查说明
			map.put("EXAMINATION_DESCRIPTION", cursor.getString(cursor
					.getColumnIndex("EXAMINATION_DESCRIPTION")));
			// 鉴别诊断
			map.put("DIFFERENTIAL_DIAGOSIS", cursor.getString(cursor
					.getColumnIndex("DIFFERENTIAL_DIAGOSIS")));
			// 并发症
			map.put("COMPLICATION",
					cursor.getString(cursor.getColumnIndex("COMPLICATION")));
		}
		cursor.close();

		return map;
	}

	/**
	 * 关闭数据库
	 */
	public void closeDB() {
		// After this every query fails until openDB fetches a new handle.
		db.close();
	}
}
