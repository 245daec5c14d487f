/*
 * Creates and versions the UserNeedInfo.db file that holds the adminlist table used by
 * AdminListSQLHelper. onCreate runs when the file is first opened, and onUpgrade drops and
 * rebuilds the table when VERSION is raised, discarding its rows.
 */
package com.fenmebex.ykhealthhouse.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class AdministratorListHelper extends SQLiteOpenHelper {

	private static final String NAME = "UserNeedInfo.db";
	public static final int VERSION = 1;

	public AdministratorListHelper(Context context) {
		super(context, NAME, null, VERSION);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String administratorListSql = "create table adminlist( "
				+ "name VARCHAR(10) NOT NULL," + "receiverTypeName VARCHAR(50) NOT NULL"
				+ "," + "orgHospital  VARCHAR(50) NOT NULL," + "receiverId VARCHAR(50) NOT NULL"
				+ "," + "expertId VARCHAR(50) NOT NULL," + "mobilePhone VARCHAR(15) NOT NULL);";
		// A failure to create the table is printed and swallowed, so the success message on the
		// next line prints either way.
		try {
			db.execSQL(administratorListSql);
		} catch (SQLiteException e) {
			System.out.println("数据库创建表异常，请检查！！！");
		}
		System.out.println("create db successfully...");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// IF EXISTS lets the rebuild go ahead even when the table is missing.
		String DROP_USER = "DROP TABLE IF EXISTS adminlist";
		try {
			db.execSQL(DROP_USER);
			this.onCreate(db);
		} catch (SQLiteException e) {
			Log.i("", "数据库重建异常，请检查！！");
		}
		System.out.println("recreate db successfully...");
	}

}
