/*
 * Caches health-info articles in the healthInfoList table of the "healthInfo" database. Every
 * method goes through the static dbInstance, so openDatabase must be called first; the handle is
 * then shared by all instances of the class. Rows are written from string maps keyed by column
 * name and read back into the same kind of map. Reads either page in SQL by classify, or load the
 * whole table and page in memory after sorting with ListSort. The inner SQLiteOpenHelper creates
 * the table and, when moving from version 1, adds the classify column.
 */
package com.fenmebex.ykhealthhouse.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.fenmebex.ykhealthhouse.utils.ListSort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * @Title:健康资讯列表数据库操作
 */
public class HealthInfoListDBHelper {
	private Context context;
	private MyHealthInfoListDBHelper myDBHelper;
	private static final String DB_DBNAME = "healthInfo";//数据库名
	public static final String DB_TABLENAME = "healthInfoList";//表名
	/**
	 * Raising this makes onUpgrade run once for each version step; only the step to 2 has work
	 * defined.
	 */
	public static final int VERSION = 2;//数据库版本号
	/**
	 * Filled only inside onCreate, where it holds the CREATE TABLE statement.
	 */
	private StringBuffer tableCreate;
	/**
	 * Static, so one handle serves every instance; it stays null until the first openDatabase
	 * call.
	 */
	public static SQLiteDatabase dbInstance;

	public HealthInfoListDBHelper(Context context) {
		this.context = context;
	}

	public void openDatabase() {
		// Only the first opener builds the helper; later instances reuse dbInstance and their
		// myDBHelper stays null.
		if (dbInstance == null) {
			myDBHelper = new MyHealthInfoListDBHelper(context, DB_DBNAME,VERSION);
			dbInstance = myDBHelper.getWritableDatabase();
		}
	}

	/**
	 * 插入健康资讯数据
	 * @param map HashMap<String, String> 键值对数据
	 */
	public void insert(HashMap<String, String> map) {
		// Missing keys become null column values; every column is stored as text.
		ContentValues contentValues = new ContentValues();
		contentValues.put("publishTime", map.get("publishTime"));
		contentValues.put("healthInfoTitle", map.get("healthInfoTitle"));
		contentValues.put("introduce", map.get("introduce"));
		contentValues.put("healthInfoId", map.get("healthInfoId"));
		contentValues.put("picUrl", map.get("picUrl"));
		contentValues.put("url", map.get("url"));
		contentValues.put("viewCnt", map.get("viewCnt"));
		contentValues.put("okCnt", map.get("okCnt"));
		contentValues.put("isOk", map.get("isOk"));
		contentValues.put("isChecked", map.get("isChecked"));
		contentValues.put("classify", map.get("classify"));
		// The table has no unique constraint on healthInfoId, so inserting the same article twice
		// gives two rows; callers can check with searchOneInfo first.
		dbInstance.insert(DB_TABLENAME, null, contentValues);
	}

	/**
	 * 添加健康资讯数据
	 * @param list List<HashMap<String, String>> 健康资讯数据链表
	 */
	public void insert(List<HashMap<String, String>> list) {
		// Each row is inserted on its own with no enclosing transaction, so a failure midway keeps
		// the rows already written.
		for (HashMap<String, String> map : list) {
			ContentValues contentValues = new ContentValues();
			contentValues.put("publishTime", map.get("publishTime"));
			contentValues.put("healthInfoTitle", map.get("healthInfoTitle"));
			contentValues.put("introduce", map.get("introduce"));
			contentValues.put("healthInfoId", map.get("healthInfoId"));
			contentValues.put("picUrl", map.get("picUrl"));
			contentValues.put("url", map.get("url"));
			contentValues.put("viewCnt", map.get("viewCnt"));
			contentValues.put("okCnt", map.get("okCnt"));
			contentValues.put("isOk", map.get("isOk"));
			contentValues.put("isChecked", map.get("isChecked"));
			contentValues.put("classify", map.get("classify"));
			dbInstance.insert(DB_TABLENAME, null, contentValues);
		}
	}

	/**
	 * 将指定ID的资讯标记为已查看
	 * @param healthInfoId String ID号
	 */
	public void modify(String healthInfoId) {
		ContentValues contentValues = new ContentValues();
		// The flag is stored as the string "true", matching the text column type.
		contentValues.put("isChecked", "true");
		// Every row with this healthInfoId is updated; an unknown ID changes nothing.
		dbInstance.update(DB_TABLENAME, contentValues, "healthInfoId=?",
				new String[] { healthInfoId });
	}

	/**
	 * 修改指定ID的资讯的点赞数
	 * @param healthInfoId String ID号
	 * @param okCnt String 点赞数
	 */
	public void okCntModify(String healthInfoId, String okCnt) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("okCnt", okCnt);
		dbInstance.update(DB_TABLENAME, contentValues, "healthInfoId=?",
				new String[] { healthInfoId });
	}

	/**
	 * 修改资讯是否操作过（赞或踩）
	 * @param healthInfoId String ID号
	 * @param isOk String 是否操作过
	 */
	public void isOkModify(String healthInfoId, String isOk) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("isOk", isOk);
		dbInstance.update(DB_TABLENAME, contentValues, "healthInfoId=?",
				new String[] { healthInfoId });
	}

	/**
	 * 修改资讯的浏览数
	 * @param healthInfoId String ID号
	 * @param viewCnt String 浏览数
	 */
	public void viewCntModify(String healthInfoId, String viewCnt) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("viewCnt", viewCnt);
		dbInstance.update(DB_TABLENAME, contentValues, "healthInfoId=?",
				new String[] { healthInfoId });
	}

	/**
	 * 修改资讯的分类
	 * @param healthInfoId String ID号
	 * @param classify String 分类
	 */
	public void upClassify(String healthInfoId, String classify) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("classify", classify);
		dbInstance.update(DB_TABLENAME, contentValues, "healthInfoId=?",
				new String[] { healthInfoId });
	}

	/**
	 * 查找指定ID的的资讯是否存在
	 * @param healthInfoId
	 * @return Boolean 
	 */
	public Boolean searchOneInfo(String healthInfoId) {
		String[] col = { "healthInfoId" };
		Cursor cursor = dbInstance.query(DB_TABLENAME, col, "healthInfoId=?",
				new String[] { String.valueOf(healthInfoId) }, null, null, null);
		
		// The count is taken before the cursor is closed just below.
		int count = cursor.getCount();

		boolean b = false;
		// moveToFirst is true only when the query returned at least one row.
		b = cursor.moveToFirst();
		cursor.close();

		if (cursor != null && count >= 1) {
			if (b) {
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * 删除资讯一条数据
	 * @param _id
	 */
	public void delete(int _id) {
		// Deletes by the autoincrement _id primary key, not by the article's healthInfoId.
		String sql="delete from "+DB_TABLENAME+" where _id  =  "+_id+";";
		dbInstance.execSQL(sql);
	}

	/**
	 * 根据ID删除资讯数据
	 * @param healthInfoId String 资讯ID
	 */
	public void delete(String healthInfoId) {
		// The existence check runs its own query before the delete, so each call costs two
		// statements.
		if (searchOneInfo(healthInfoId)) {
			dbInstance.delete(DB_TABLENAME, " healthInfoId = ?",
					new String[] { String.valueOf(healthInfoId) });
		}
	}

	/**
	 * 删除全部资讯数据
	 * @param allInfo
	 */
	public void deleteAll(List<HashMap<String, String>> allInfo) {
		// _id is autoincrement and starts at 1, so _id > 0 matches every row and the table is
		// emptied.
		String sql="delete from "+DB_TABLENAME+" where _id  > "+"0";
		dbInstance.execSQL(sql);
		
	}

	/**
	 * 返回当前数据库表中的所有记录
	 * @return
	 */
	public ArrayList<HashMap<String, String>> getAllInfo() {
		// 查询方法 sql ：select * from
		Cursor cursor = dbInstance.query(DB_TABLENAME, null, null, null, null,
				null, null);
		// An empty table gives null rather than an empty list; callers must check for null.
		if (cursor != null && cursor.getCount() >= 1) {
			ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
			while (cursor.moveToNext()) {
				HashMap<String, String> map = new HashMap<String, String>();
				
				// Each map carries ten columns; _id and classify are not copied.
				String publishTime = cursor.getString(cursor.getColumnIndex("publishTime"));
				String healthInfoTitle = cursor.getString(cursor.getColumnIndex("healthInfoTitle"));
				String introduce = cursor.getString(cursor.getColumnIndex("introduce"));
				String healthInfoId = cursor.getString(cursor.getColumnIndex("healthInfoId"));
				String picUrl = cursor.getString(cursor.getColumnIndex("picUrl"));
				String url = cursor.getString(cursor.getColumnIndex("url"));
				String viewCnt = cursor.getString(cursor.getColumnIndex("viewCnt"));
				String okCnt = cursor.getString(cursor.getColumnIndex("okCnt"));
				String isOk = cursor.getString(cursor.getColumnIndex("isOk"));
				String isChecked = cursor.getString(cursor.getColumnIndex("isChecked"));
				map.put("publishTime", publishTime);
				map.put("healthInfoTitle", healthInfoTitle);
				map.put("introduce", introduce);
				map.put("healthInfoId", healthInfoId);
				map.put("picUrl", picUrl);
				map.put("url", url);
				map.put("viewCnt", viewCnt);
				map.put("okCnt", okCnt);
				map.put("isOk", isOk);
				map.put("isChecked", isChecked);
				list.add(map);
			}
			cursor.close();
			if (list.size() == 0) {
				list = null;
			}
			return list;
		}
		System.out.println("没有查到数据");
		if (cursor != null) {
			cursor.close();
		}
		return null;
	}

	/**
	 * 分页查询指定分类的资讯，按发布时间倒序
	 * @param classify
	 * @param currentPage
	 * @param pageSize
	 * @return 
	 */
	public List<HashMap<String, String>> getAllItems(String classify, int currentPage, int pageSize) {
		//找到当前页需要从第几行开始 pagesize=6   currentPage=5  firstResult=(currentPage-1)*pageSize=24
		int firstResult = (currentPage-1)*pageSize;
		//查询多少行
		int maxResult = pageSize;
		
		// LIMIT ?,? takes offset then count, e.g. currentPage 3 and pageSize 10 give offset 20 and
		// rows 21–30. publishTime is a text column, so the descending order is by string
		// comparison.
		String sql = "select * from " + DB_TABLENAME + " where classify=? ORDER BY publishTime desc limit ?,?";
		// 查询方法 sql ：select * from
		Cursor cursor = dbInstance.rawQuery(sql, new String[]{classify, String.valueOf(firstResult), String.valueOf(maxResult)});
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		// A page past the end, or a classify with no rows, gives null rather than an empty list.
		if (cursor != null && cursor.getCount() >= 1) {
			while (cursor.moveToNext()) {
				HashMap<String, String> map = new HashMap<String, String>();
				
				String publishTime = cursor.getString(cursor.getColumnIndex("publishTime"));
				String healthInfoTitle = cursor.getString(cursor.getColumnIndex("healthInfoTitle"));
				String introduce = cursor.getString(cursor.getColumnIndex("introduce"));
				String healthInfoId = cursor.getString(cursor.getColumnIndex("healthInfoId"));
				String picUrl = cursor.getString(cursor.getColumnIndex("picUrl"));
				String url = cursor.getString(cursor.getColumnIndex("url"));
				String viewCnt = cursor.getString(cursor.getColumnIndex("viewCnt"));
				String okCnt = cursor.getString(cursor.getColumnIndex("okCnt"));
				String isOk = cursor.getString(cursor.getColumnIndex("isOk"));
				String isChecked = cursor.getString(cursor.getColumnIndex("isChecked"));
				map.put("publishTime", publishTime);
				map.put("healthInfoTitle", healthInfoTitle);
				map.put("introduce", introduce);
				map.put("healthInfoId", healthInfoId);
				map.put("picUrl", picUrl);
				map.put("url", url);
				map.put("viewCnt", viewCnt);
				map.put("okCnt", okCnt);
				map.put("isOk", isOk);
				map.put("isChecked", isChecked);
				list.add(map);
			}
			cursor.close();
			if (list.size() == 0) {
				list = null;
			}
			return list;
		}
		System.out.println("没有查到数据");
		if (cursor != null) {
			cursor.close();
		}
		return null;
	}
	
	/**
	 * 获得总的数据条数
	 * @return 
	 */
	public int getTotalCount() {
		// Counts every row in the table, whatever its classify.
		Cursor cursor = dbInstance.query(DB_TABLENAME, new String[]{"count(*)"}, null, null, null, null, null);
		// An aggregate query always yields exactly one row, so this move succeeds and column 0
		// holds the count.
		cursor.moveToNext();
		
		int count = cursor.getInt(0);
		cursor.close();
		return count;
	}

	/**
	 * 分页得到所有分类的健康资讯, 按 sort 的顺序 (旧版资讯列表使用); 没有数据时返回 null
	 */
	public List<HashMap<String, String>> getAllItems(int currentPage, int pageSize) {
		// With 25 rows, currentPage 3 and pageSize 10, from is 20 and the page holds rows 20–24.
		// With currentPage 4, from is 30, which is at least 25, so null is returned.
		ArrayList<HashMap<String, String>> all = getAllInfo();
		int from = (currentPage - 1) * pageSize;
		if (all == null || from >= all.size()) {
			return null;
		}
		// sort reorders the full list in place. Copying the subList view means the page does not
		// depend on that list afterwards.
		return new ArrayList<HashMap<String, String>>(sort(all).subList(from,
				Math.min(all.size(), from + pageSize)));
	}

	/**
	 * 排序
	 * @param allInfo
	 * @return List<HashMap<String, String>> 
	 */
	public List<HashMap<String, String>> sort(List<HashMap<String, String>> allInfo) {
		// Sorts the given list in place with ListSort and returns the same list object.
		Collections.sort(allInfo, new ListSort());
		return allInfo;
	}

	/**
	 * @Title:健康资讯表的创建与升级
	 */
	class MyHealthInfoListDBHelper extends SQLiteOpenHelper {
		/**
		 * @param context
		 * @param name
		 *            数据库名
		 * @param version
		 *            版本号
		 */
		public MyHealthInfoListDBHelper(Context context, String name, int version) {
			// A null cursor factory makes SQLite use its default cursors.
			super(context, name, null, version);
		}

		/**
		 * SQLiteOpenHelper calls this only when the database file does not exist yet. A failed
		 * CREATE is printed and swallowed, so the success message still prints.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			tableCreate = new StringBuffer();
			tableCreate.append("create table ").append(DB_TABLENAME).append(" (")
				.append("_id integer primary key autoincrement,")
				.append("publishTime text,")
				.append("healthInfoTitle text,")
				.append("introduce text,")
				.append("healthInfoId text,")
				.append("picUrl text,")
				.append("url text,")
				.append("viewCnt text,")
				.append("okCnt text,")
				.append("isOk text,")
				.append("isChecked text,")
				.append("classify text")
			.append(")");

			try {
				db.execSQL(tableCreate.toString());
			} catch (SQLiteException e) {
				System.out.println("数据库创建表异常，请检查！！！");
			}
			System.out.println("create db successfully...");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Each version step from oldVersion+1 to newVersion is applied in order, e.g. 1→2 runs
			// only case 2. A failure breaks out of the whole loop, skipping later steps. Because
			// the exception is not rethrown, opening still completes.
			if(oldVersion < newVersion) {
				VERSION:
				for (int upgradeTo = oldVersion + 1; upgradeTo <= newVersion; upgradeTo++) {
					switch (upgradeTo) {
					case 2:
						try {
							updateTableV1ToV2(db);
						} catch (SQLiteException e) {
							Log.i("", "数据库更新异常，请检查！！");
							break VERSION;
						}
						break;
					}
				}
			}
			System.out.println("recreate db successfully...");
		}
		
		/**
		 * 数据库表更新
		 * @param db 
		 */
		private void updateTableV1ToV2(SQLiteDatabase db) {
			Log.e("Database", "updateTableV1ToV2");
			// Existing rows get '' as classify, so they are found by getAllItems with an empty
			// classify.
			db.execSQL("ALTER TABLE " +DB_TABLENAME+ " ADD classify TEXT default ''");
		}
	}
}
