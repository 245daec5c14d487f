/*
 * Opens _YKMessage.db at version 1 and creates the message table on first use. onUpgrade is empty,
 * so raising DB_VERSION alone leaves the schema unchanged. Both getters only delegate to
 * SQLiteOpenHelper.
 */
package com.fenmebex.ykhealthhouse.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 消息数据库管理
 */
public class MessageDBHelper extends SQLiteOpenHelper {
	
	public static final int DB_VERSION = 1;
	private static final String DB_NAME = "_YKMessage.db";
	/**
	 * Column order matters: MessageDBManager inserts with positional VALUES in exactly this order.
	 */
	public static final String CREATE_TABLE_MESSAGE = "create table message("
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT," + "studioid varchar(50),"
			+ "studioname varchar(20)," + "time varchar(20)," 
			+ "title text," + "content text);";

	public MessageDBHelper(Context context) throws SQLiteException {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_MESSAGE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Override
	public SQLiteDatabase getWritableDatabase() {
		return super.getWritableDatabase();
	}

	@Override
	public synchronized SQLiteDatabase getReadableDatabase() {
		return super.getReadableDatabase();
	}
}
