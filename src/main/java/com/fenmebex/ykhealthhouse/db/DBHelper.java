package com.fenmebex.ykhealthhouse.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenmebex.ykhealthhouse.utils.DBCopyManager;

/**
 * Opens the app's bundled database _YKHealthHouse.db, which DBCopyManager copies from the assets
 * into the databases folder. It holds the disease table dis_disease_info (read by SQLHelper and
 * DieaseSQLHelper) and the local account table user (DBManager). When the file was not copied,
 * onCreate makes both tables empty so that the readers still work.
 */
public class DBHelper extends SQLiteOpenHelper {

	public static final int DB_VERSION = 1;

	/**
	 * Column order matters: DBManager inserts with VALUES(null, username, password, idcard, type,
	 * phone, userId).
	 */
	public static final String CREATE_TABLE_USER = "CREATE TABLE IF NOT EXISTS user("
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT," + "username varchar(50),"
			+ "password varchar(100)," + "idcard varchar(20)," + "type INTEGER,"
			+ "phone varchar(20)," + "userId varchar(50));";

	public static final String CREATE_TABLE_DISEASE = "CREATE TABLE IF NOT EXISTS dis_disease_info("
			+ "DISEASE_ID varchar(50) PRIMARY KEY," + "DISEASE_NAME varchar(100),"
			+ "DISEASE_OTHER_NAME varchar(200)," + "SPELL varchar(50),"
			+ "PRONE_POPULATION varchar(10)," + "DISEASED_PART varchar(50),"
			+ "DISEASE_SUMMARY text," + "DISEASE_CAUSE text,"
			+ "SYMPTOM_DESCRIPTION text," + "FOOD_SAFE text," + "PREVENTION text,"
			+ "TREATMENT text," + "EXAMINATION_DESCRIPTION text,"
			+ "DIFFERENTIAL_DIAGOSIS text," + "COMPLICATION text);";

	public DBHelper(Context context) {
		super(context, DBCopyManager.DBNAME, null, DB_VERSION);
	}

	/**
	 * Runs for a new file and for a copied file that carries no version yet; tables that the
	 * copied file already has are kept.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_USER);
		db.execSQL(CREATE_TABLE_DISEASE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
