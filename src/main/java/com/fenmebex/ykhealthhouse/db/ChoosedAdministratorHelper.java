/*
 * Creates and versions ChoosedAdministrator.db, whose choosedadministratorlist table of seven text
 * columns is used by ChoosedAdministratorSQLHelper. Only expertName is NOT NULL, and raising
 * VERSION drops the table and its rows before rebuilding it.
 */
package com.fenmebex.ykhealthhouse.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class ChoosedAdministratorHelper extends SQLiteOpenHelper {

	private static final String NAME = "ChoosedAdministrator.db";
	public static final int VERSION = 1;

	public ChoosedAdministratorHelper(Context context) {
		super(context, NAME, null, VERSION);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// ChoosedAdministratorSQLHelper reads columns by position in this order: expertName at 0
		// through isMemberRelation at 6.
		String choosedadministratorlistSql = "create table choosedadministratorlist( "
				+ "expertName VARCHAR(10) NOT NULL,"
				+ "expertId VARCHAR(50)"
				+ ","
				+ "studioId VARCHAR(50)"
				+ ","
				+ "photoUrl VARCHAR(50)"
				+ ","
				+ "orgHospital VARCHAR(50)"
				+ ","
				+ "expertTypeName  VARCHAR(50)" + ","
				+ "isMemberRelation VARCHAR(50)" + ");";
		// A creation error is only printed, and the success message prints regardless.
		try {
			db.execSQL(choosedadministratorlistSql);
		} catch (SQLiteException e) {
			System.out.println("数据库创建表异常，请检查！！！");
		}
		System.out.println("create db successfully...");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		String DROP_USER = "DROP TABLE IF EXISTS choosedadministratorlist";
		try {
			db.execSQL(DROP_USER);
			this.onCreate(db);
		} catch (SQLiteException e) {
			Log.i("", "数据库重建异常，请检查！！");
		}
		System.out.println("recreate db successfully...");
	}

}
