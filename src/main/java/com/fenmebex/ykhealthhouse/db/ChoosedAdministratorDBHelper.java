/*
 * Stores chosen experts in the choosedadministratorlist table of a database file named
 * ChoosedAdministrator. That file is separate from ChoosedAdministratorHelper's
 * ChoosedAdministrator.db, and its table has an autoincrement _id and no isMemberRelation column.
 * The connection lives in the static dbInstance, so openDatabase opens it once and every instance
 * then shares it. insert and searchChoosedInfo use it directly and must come after openDatabase,
 * and nothing here closes it. MyAdministratorDBHelper builds the table the first time the file is
 * opened.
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

public class ChoosedAdministratorDBHelper {
    private Context context;

    /**
     * Because it is static, the connection outlives any one instance; once it is set, later
     * openDatabase calls reuse it even when given a different Context.
     */
    public static SQLiteDatabase dbInstance;
    private MyAdministratorDBHelper myDBHelper;
    private static final String DB_DBNAME = "ChoosedAdministrator";
    public static final String DB_TABLENAME = "choosedadministratorlist";
    public static final int VERSION = 1;
    
    /**
     * Filled by the inner helper's onCreate with the CREATE statement it runs.
     */
    private StringBuffer tableCreate;

    public ChoosedAdministratorDBHelper(Context context)
    {
        this.context = context;
    }

    public void openDatabase()
    {
        // Only the first call creates a helper. myDBHelper is assigned before getWritableDatabase,
        // so onUpgrade can reach it during that open.
        if (dbInstance == null)
        {
            myDBHelper = new MyAdministratorDBHelper(context, DB_DBNAME, VERSION);
            dbInstance = myDBHelper.getWritableDatabase();
        }
    }

    /**
     * All six keys must be present with non-null values, since toString() is called on each;
     * values are stored as text. Returns the new row id, or -1 when SQLiteDatabase.insert fails.
     */
    public long insert(HashMap<String, Object> hashMap)
    {
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("expertName", hashMap.get("expertName").toString());
        contentvalues.put("expertId", hashMap.get("expertId").toString());
        contentvalues.put("studioId", hashMap.get("studioId").toString());
        contentvalues.put("photoUrl", hashMap.get("photoUrl").toString());
        contentvalues.put("orgHospital", hashMap.get("orgHospital").toString());
        contentvalues.put("expertTypeName", hashMap.get("expertTypeName").toString());
        return dbInstance.insert(DB_TABLENAME, null, contentvalues);
    }

    /**
     * 查询所有数据
     */
	public List<HashMap<String, String>> searchChoosedInfo () {
        ArrayList<HashMap<String, String>> arraylist = new ArrayList<HashMap<String, String>>();
        Cursor cursor = dbInstance.query(DB_TABLENAME, null, null, null, null, null, null);
        // With no rows the cursor is closed and null is returned instead of an empty list.
        if (cursor == null || cursor.getCount() < 1){
            System.out.println("没有查到数据");
            if (cursor != null) {
                cursor.close();
            }
            return null;
            
        }
        while (cursor.moveToNext())
        {
            HashMap<String, String> hashmap = new HashMap<String, String>();
            // Columns are looked up by name, so the leading _id column does not shift the indexes.
            String expertName = cursor.getString(cursor.getColumnIndex("expertName"));
            String expertId = cursor.getString(cursor.getColumnIndex("expertId"));
            String studioId = cursor.getString(cursor.getColumnIndex("studioId"));
            String photoUrl = cursor.getString(cursor.getColumnIndex("photoUrl"));
            String orgHospital = cursor.getString(cursor.getColumnIndex("orgHospital"));
            String expertTypeName = cursor.getString(cursor.getColumnIndex("expertTypeName"));
            
            hashmap.put("expertName", expertName);
            hashmap.put("expertId", expertId);
            hashmap.put("studioId", studioId);
            hashmap.put("photoUrl", photoUrl);
            hashmap.put("orgHospital", orgHospital);
            hashmap.put("expertTypeName", expertTypeName);
            arraylist.add(hashmap);
        }
        
        cursor.close();
        
        return arraylist.size() == 0? null: arraylist;
    }
	
	class MyAdministratorDBHelper extends SQLiteOpenHelper
    {
        public MyAdministratorDBHelper(Context context, String name, int version) {
            super(context,name, null, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            tableCreate = new StringBuffer();
            tableCreate.append("create table ").append(DB_TABLENAME)
				       .append(" (")
				       .append("_id integer primary key autoincrement,")
				       .append("expertName text,")
				       .append("expertId text,")
				       .append("studioId text,")
				       .append("photoUrl text,")
				       .append("orgHospital text,")
				       .append("expertTypeName text")
                       .append(")");
            
            try {
                db.execSQL(tableCreate.toString());
            } catch (SQLiteException e) {
                System.out.println("数据库创建表异常，请检查！！！");
            }
            System.out.println("create db successfully...");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            String DROP_USER = "DROP TABLE IF EXISTS " + DB_TABLENAME;
            try {
                db.execSQL(DROP_USER);
                // Calls onCreate through the outer myDBHelper field, which holds this same helper
                // because openDatabase is the only place one is created.
                myDBHelper.onCreate(db);
            } catch (SQLiteException e) {
                Log.i("", "数据库重建异常，请检查！！");
            }
            System.out.println("recreate db successfully...");
        }
    }
}
