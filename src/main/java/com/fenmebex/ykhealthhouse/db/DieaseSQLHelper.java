/*
 * Reads disease records from the dis_disease_info table through a database obtained from
 * DieaseDBHelper in the constructor. The two public list searches match either a name keyword or
 * an exact SPELL value. Each passes its filters to a private method that builds the SQL text and
 * its bound arguments, then copies DISEASE_ID, DISEASE_NAME and SPELL from each row into a map.
 * getDiseaseInfo loads every detail column of one disease by its ID. All methods share the db
 * field; closeDB closes it, so openDB must run before any further query.
 */
package com.fenmebex.ykhealthhouse.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 症状排查大全
 */
public class DieaseSQLHelper {
	// 数据库帮助类
	private DieaseDBHelper helper;
	// 数据库操作对象
	private SQLiteDatabase db;

	// 构造方法
	public DieaseSQLHelper(Context context) {
		// 初始化一个dbHelper对象
		helper = new DieaseDBHelper(context);
		// 初始化数据库操作对象
		db = helper.getWritableDatabase();
	}

	/**
	 * 打开数据库
	 */
	public void openDB() {
		// Reopens only after closeDB has closed the shared handle; the fresh handle from the
		// helper replaces the closed one, so an open handle is kept as it is.
		if (!db.isOpen()) {
			db = helper.getWritableDatabase();
		}
	}

	/**
	 * 按【疾病名称】检索疾病信息数据
	 * @param pageNum int 当前页码
	 * @param pageSize int 当前页码数据条数
	 * @param text String 查询疾病关键字（DISEASE_NAME）
	 * @param gender String 查询疾病的性别（PRONE_POPULATION）
	 * @param bodypart String 查询疾病的部位（DISEASED_PART）
	 * @return List<HashMap<String, Object>> 疾病列表
	 */
	public List<HashMap<String, Object>> queryByName(int pageNum, 
			int pageSize, String text, String gender, String bodypart) {
		// An empty list, never null, is returned when no row matches.
		List<HashMap<String, Object>> infoList = new ArrayList<HashMap<String, Object>>();
		
		Cursor c = queryTheCursorByName(pageNum, pageSize, text, gender, bodypart);
		while (c.moveToNext()) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// Only these three columns are selected by the cursor query, so no other column name
			// would resolve here.
			String DISEASE_ID = c.getString(c.getColumnIndex("DISEASE_ID"));
			String DISEASE_NAME = c.getString(c.getColumnIndex("DISEASE_NAME"));
			String SPELL = c.getString(c.getColumnIndex("SPELL"));
			map.put("DISEASE_ID", DISEASE_ID);
			map.put("DISEASE_NAME", DISEASE_NAME);
			map.put("SPELL", SPELL);
			infoList.add(map);
		}
		// The cursor is closed only after every row has been copied out, since the maps hold plain
		// strings and no longer need it.
		c.close();
		return infoList;
	}

	/**
	 * 按【拼音缩写】检索疾病信息数据
	 * @param pageNum int 当前页码
	 * @param pageSize int 当前页码数据条数
	 * @param text String 查询疾病关键字（DISEASE_NAME）
	 * @param spell String 查询疾病的拼音缩写（SPELL）
	 * @param gender String 查询疾病的性别（PRONE_POPULATION）
	 * @param bodypart String 查询疾病的部位（DISEASED_PART）
	 * @return List<HashMap<String, Object>> 疾病列表
	 */
	public List<HashMap<String, Object>> queryBySpell(int pageNum,
			int pageSize, String text, String spell, String gender, String bodypart) {
		List<HashMap<String, Object>> infoList = new ArrayList<HashMap<String, Object>>();
		// Same row mapping as queryByName; only the SQL differs, matching SPELL exactly instead of
		// a DISEASE_NAME substring.
		Cursor c = queryTheCursorBySpell(pageNum, pageSize, text, spell, gender, bodypart);
		while (c.moveToNext()) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			String DISEASE_ID = c.getString(c.getColumnIndex("DISEASE_ID"));
			String DISEASE_NAME = c.getString(c.getColumnIndex("DISEASE_NAME"));
			String SPELL = c.getString(c.getColumnIndex("SPELL"));
			map.put("DISEASE_ID", DISEASE_ID);
			map.put("DISEASE_NAME", DISEASE_NAME);
			map.put("SPELL", SPELL);
			infoList.add(map);
		}
		c.close();
		return infoList;
	}

	/**
	 * 按疾病名称查询疾病信息，游标
	 * @param pageNum int 当前页码
	 * @param pageSize int 当前页码数据条数
	 * @param text String 查询疾病关键字（DISEASE_NAME）
	 * @param gender String 查询疾病的性别（PRONE_POPULATION）
	 * @param bodypart String 查询疾病的部位（DISEASED_PART）
	 * @return Cursor
	 */
	private Cursor queryTheCursorByName(int pageNum,
			int pageSize, String text, String gender, String bodypart) {
		// The WHERE clause always has the shape "( name-or-spell AND part ) [AND gender]", and
		// each ? placeholder gets its value added to args in the order it appears.
		StringBuffer str = new StringBuffer();
		List<String> args = new ArrayList<String>();
		str.append("SELECT DISEASE_ID, DISEASE_NAME, SPELL FROM dis_disease_info ");
		str.append(" WHERE ");
		str.append(" (");
		if (!TextUtils.isEmpty(text)) {
			str.append(" DISEASE_NAME like ? ");
			// The keyword is wrapped in wildcards so any substring matches, e.g. text "abc" binds
			// "%abc%".
			args.add("%" + text + "%");
		} else {
			// With no keyword, LIKE '%' matches every non-null name and keeps the left side of the
			// following AND present.
			str.append(" DISEASE_NAME like ").append("'%' ");
		}
		
		// An empty body part or the literal "全部" disables the part filter; "AND 1" is always true
		// and keeps the bracketed clause complete.
		if (!TextUtils.isEmpty(bodypart)
				&& !"全部".equals(bodypart)) {
			str.append(" AND DISEASED_PART = ? ");
			args.add(bodypart);
		} else {
			str.append(" AND 1 ");
		}
		str.append(") ");
		
		// Only "男" or "女" add a gender filter, which also keeps rows whose PRONE_POPULATION is
		// NULL; any other value, including null, filters nothing. The value is written into the
		// SQL, so args is unchanged.
		if ("男".equals(gender)) {
			str.append(" AND (PRONE_POPULATION IS NULL OR PRONE_POPULATION = ")
					.append("'").append("男").append("') ");
		} else if ("女".equals(gender)) {
			str.append(" AND (PRONE_POPULATION IS NULL OR PRONE_POPULATION = ")
					.append("'").append("女").append("') ");
		}
		System.out.println("queryTheCursorByName ============ " + str.toString());
		// Arguments follow placeholder order, e.g. text "x" and bodypart "p" give ["%x%", "p"].
		Cursor c = db.rawQuery(str.toString(), args.toArray(new String[0]));
		return c;
	}

	/**
	 * 按拼音缩写查询疾病信息，游标
	 * @param pageNum int 当前页码
	 * @param pageSize int 当前页码数据条数
	 * @param text String 查询疾病关键字（DISEASE_NAME）
	 * @param spell String 查询疾病的拼音缩写（SPELL）
	 * @param gender String 查询疾病的性别（PRONE_POPULATION）
	 * @param bodypart String 查询疾病的部位（DISEASED_PART）
	 * @return Cursor
	 */
	private Cursor queryTheCursorBySpell(int pageNum,
			int pageSize, String text, String spell, String gender, String bodypart) {
		StringBuffer str = new StringBuffer();
		List<String> args = new ArrayList<String>();
		str.append("SELECT DISEASE_ID, DISEASE_NAME, SPELL FROM dis_disease_info ");
		str.append(" WHERE ");
		str.append(" (");
		// Spell uses equality, so a partial abbreviation finds nothing, unlike the LIKE on names.
		if (!TextUtils.isEmpty(spell)) {
			str.append(" SPELL = ? ");
			args.add(spell);
		} else {
			// Matches every non-null SPELL when no abbreviation is given.
			str.append(" SPELL like ").append("'%' ");
		}
		
		if (!TextUtils.isEmpty(bodypart)
				&& !"全部".equals(bodypart)) {
			str.append(" AND DISEASED_PART = ? ");
			args.add(bodypart);
		} else {
			str.append(" AND 1 ");
		}
		str.append(") ");
		
		if ("男".equals(gender)) {
			str.append(" AND (PRONE_POPULATION IS NULL OR PRONE_POPULATION = ")
					.append("'").append("男").append("') ");
		} else if ("女".equals(gender)) {
			str.append(" AND (PRONE_POPULATION IS NULL OR PRONE_POPULATION = ")
					.append("'").append("女").append("') ");
		}
		System.out.println("queryTheCursorBySpell ============ " + str.toString());
		Cursor c = db.rawQuery(str.toString(), args.toArray(new String[0]));
		return c;
	}

	/**
	 * 查询指定疾病信息，游标
	 * @param DISEASE_ID String 疾病ID
	 * @return Cursor
	 */
	private Cursor queryDiseaseInfoCursor(String DISEASE_ID) {
		// A null column array returns all columns, which getDiseaseInfo needs for its detail
		// fields.
		Cursor curfin = db.query("dis_disease_info", null,
				"DISEASE_ID = ?", new String[] { DISEASE_ID }, null, null, null);
		return curfin;
	}

	/**
	 * 返回指定DISEASE_ID的疾病数据
	 * @param DISEASE_ID String 疾病ID
	 * @return HashMap<String, Object>
	 */
	public HashMap<String, Object> getDiseaseInfo(String DISEASE_ID) {
		// An empty map is returned when the ID matches no row.
		HashMap<String, Object> map = new HashMap<String, Object>();
		Cursor c = queryDiseaseInfoCursor(DISEASE_ID);
		// Only the first matching row is read, even if several rows share this ID.
		if (c.moveToNext()) {
			String DISEASE_ID1 = c.getString(c.getColumnIndex("DISEASE_ID"));
			map.put("DISEASE_ID", DISEASE_ID1);
			String DISEASE_NAME = c.getString(c.getColumnIndex("DISEASE_NAME"));
			map.put("DISEASE_NAME", DISEASE_NAME);
			String DISEASE_SUMMARY = c.getString(c.getColumnIndex("DISEASE_SUMMARY"));
			map.put("DISEASE_SUMMARY", DISEASE_SUMMARY);
			String DISEASE_CAUSE = c.getString(c.getColumnIndex("DISEASE_CAUSE"));
			map.put("DISEASE_CAUSE", DISEASE_CAUSE);
			String SYMPTOM_DESCRIPTION = c.getString(c.getColumnIndex("SYMPTOM_DESCRIPTION"));
			map.put("SYMPTOM_DESCRIPTION", SYMPTOM_DESCRIPTION);
			String FOOD_SAFE = c.getString(c.getColumnIndex("FOOD_SAFE"));
			map.put("FOOD_SAFE", FOOD_SAFE);
			String PREVENTION = c.getString(c.getColumnIndex("PREVENTION"));
			map.put("PREVENTION", PREVENTION);
			String TREATMENT = c.getString(c.getColumnIndex("TREATMENT"));
			map.put("TREATMENT", TREATMENT);
			String EXAMINATION_DESCRIPTION = c.getString(c.getColumnIndex("EXAMINATION_DESCRIPTION"));
			map.put("EXAMINATION_DESCRIPTION", EXAMINATION_DESCRIPTION);
			String DIFFERENTIAL_DIAGOSIS = c.getString(c.getColumnIndex("DIFFERENTIAL_DIAGOSIS"));
			map.put("DIFFERENTIAL_DIAGOSIS", DIFFERENTIAL_DIAGOSIS);
			String COMPLICATION = c.getString(c.getColumnIndex("COMPLICATION"));
			map.put("COMPLICATION", COMPLICATION);
		}
		c.close();
		return map;
	}

	/**
	 * 关闭数据库
	 */
	public void closeDB() {
		// Later queries need openDB first, because db keeps pointing at this closed handle.
		db.close();
	}
}
