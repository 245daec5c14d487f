package com.fenmebex.ykhealthhouse.db;

import android.content.Context;

/**
 * The helper DieaseSQLHelper opens the disease table with: the same bundled database as
 * DBHelper.
 */
public class DieaseDBHelper extends DBHelper {

	public DieaseDBHelper(Context context) {
		super(context);
	}
}
