/*
 * Stores one login pair in a private app file and reads it back. On the first read, a copy found
 * in the external storage root is moved into private storage.
 */
package com.fenmebex.ykhealthhouse.utils;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class EnvironmentStoreUtils {
	private static final String FILE_NAME = "nameAndPwd.txt";

	private static File legacyFile() {
		return new File(Environment.getExternalStorageDirectory().getPath(), FILE_NAME);
	}

	/**
	 * 保存用户名密码
	 */
	public static boolean saveInfo(Context context, String userName, String pwd) {
		// 保存到应用私有目录
		FileOutputStream fos;
		try {
			fos = context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
			// There is no separator: readUserInfo splits after the 11th character, so the user
			// name must be exactly 11 characters. For example, name abcdefghijk with password xyz
			// is stored as abcdefghijkxyz.
			String str = userName + pwd;
			fos.write(str.getBytes());
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// Runs only after the private write succeeded, so a failed save keeps the external copy.
		try {
			File legacy = legacyFile();
			if (legacy.exists()) {
				legacy.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * 读保存的用户密码信息（前11位为用户名，其余为密码）
	 */
	public static Map<String, String> readUserInfo(Context context)
			throws Exception {
		Map<String, String> maps = new HashMap<String, String>();
		// 获取保存文件路径
		File file = context.getFileStreamPath(FILE_NAME);
		boolean fromLegacy = false;
		if (!file.exists()) {
			File legacy = legacyFile();
			if (legacy.exists()) {
				file = legacy;
				fromLegacy = true;
			}
		}
		// If neither file exists this throws FileNotFoundException to the caller. An empty file
		// gives a null line, and a line under 11 characters makes substring throw.
		FileInputStream fis = new FileInputStream(file);
		BufferedReader buf = new BufferedReader(new InputStreamReader(fis));
		String userName;
		String pwd;
		try {
			String readLine = buf.readLine();
			userName = readLine.substring(0, 11);
			pwd = readLine.substring(11, readLine.length());
		} finally {
			buf.close();
		}

		maps.put("userName", userName);
		maps.put("pwd", pwd);
		if (fromLegacy) {
			// Re-saving writes the private file and deletes the external one, so later reads no
			// longer use it.
			saveInfo(context, userName, pwd);
		}
		return maps;
	}
}
