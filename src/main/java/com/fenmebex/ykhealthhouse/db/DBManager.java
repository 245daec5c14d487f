/*
 * Reads and writes User records in the user table of the database opened by DBHelper. Unlike the
 * other helpers in this package, it keeps one connection open from construction until closeDB, and
 * openDB reopens it after a close. add writes rows by position; the queries read columns by name
 * and filter by type or userId, updates match on idcard, and deletes match on type. Only
 * query(int) with type 1 passes stored passwords through Encryption.Decrypt.
 */
package com.fenmebex.ykhealthhouse.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.fenmebex.ykhealthhouse.entity.User;
import com.fenmebex.ykhealthhouse.utils.Encryption;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class DBManager {
	
	private DBHelper helper;
	private SQLiteDatabase db;
	
	public DBManager(Context context){
		helper = new DBHelper(context);
		db = helper.getWritableDatabase();
	}
	
	public void openDB(){
		if(!db.isOpen()){
			db = helper.getWritableDatabase();
		}
	}
	/*
	 * 添加多条用户信息
	 * 
	 * @params 用户信息  
	 */
	public void add(List<User> users){
		// All users go in one transaction. If any insert throws, the exception is printed and
		// rethrown, and endTransaction in finally rolls back every row from this call.
		db.beginTransaction();
		
		try {
			for(User user:users){
				// VALUES is positional, so the six fields must follow the table's column order
				// after the first column, which receives null.
				db.execSQL("INSERT INTO user VALUES(null, ?, ?, ?,?,?,?)",
						new Object[] {user.getUsername(),user.getPassword(),
						 user.getIdcard(),user.getType(),user.getPhone(),user.getUserId()});
			}
			db.setTransactionSuccessful();
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw e;
		}finally{
			db.endTransaction();
		}
	}
	
	/*
	 * 查询指定类型用户
	 *  @param 0  纯用户信息  1 用户信息及密码
	 */
	public List<User> query(int type){
		ArrayList<User> users = new ArrayList<User>();
		Cursor c = queryTheCursor(type);
		while(c.moveToNext()){
			User user = new User();
			user.setId(c.getInt(c.getColumnIndex("id")));
			user.setUsername(c.getString(c.getColumnIndex("username")));
			// The same argument both filters rows and decides decryption. query(1) returns only
			// type 1 users, with passwords decrypted and decoded as UTF-8; query(0) returns only
			// type 0 users, with password set to "".
			if(type == 1){
				try {
					String s = new String(Encryption.Decrypt(c.getString(c.getColumnIndex("password"))),"UTF-8");  
					user.setPassword(s);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}  
			}else{
				user.setPassword("");
			}
			user.setIdcard(c.getString(c.getColumnIndex("idcard")));
			user.setType(c.getInt(c.getColumnIndex("type")));
			user.setPhone(c.getString(c.getColumnIndex("phone")));
			user.setUserId(c.getString(c.getColumnIndex("userId")));
			users.add(user);
		}
		c.close();
		return users;
	}
	/*
	 * 根据用户ID查询用户信息
	 * @param userId 用户编号  
	 */
	public List<User> query(String userId){
		ArrayList<User> users = new ArrayList<User>();
		String str = "SELECT * FROM user WHERE userId = ?";
		Cursor c = db.rawQuery(str, new String[] { String.valueOf(userId) });
		while(c.moveToNext()){
			User user = new User();
			user.setId(c.getInt(c.getColumnIndex("id")));
			user.setUsername(c.getString(c.getColumnIndex("username")));
			// This overload returns the password column as stored, without decryption.
			user.setPassword(c.getString(c.getColumnIndex("password")));
			user.setIdcard(c.getString(c.getColumnIndex("idcard")));
			user.setType(c.getInt(c.getColumnIndex("type")));
			user.setPhone(c.getString(c.getColumnIndex("phone")));
			user.setUserId(c.getString(c.getColumnIndex("userId")));
			users.add(user);
		}
		c.close();
		return users;
	}
	
	/*
	 * 根据用户类型删除用户信息
	 */
	public void deleteAffection(String type){
		// Deletes every row whose type equals the given string.
		db.delete("user", " type = ?", new String[] { String.valueOf(type) });
	}
	
	/*
	 * 根据类型查询用户的游标
	 */
	public Cursor queryTheCursor(int type){
		// type is written into the SQL as a quoted literal, so query(1) runs WHERE type='1'.
		String str = "SELECT * FROM user WHERE type='"+type+"'";
		Cursor c = db.rawQuery(str, null);
		return c;
	}
	
	/*
	 * 修改用户信息
	 * 
	 * @param user 用户信息
	 */
	public void updateUser(User user){
		ContentValues updatedValues = new ContentValues();
		// Only non-null, non-empty fields are written, so a User with just a new phone leaves
		// username and password unchanged. If all three fields are empty, Android rejects the
		// update because it has no values.
		if(user.getUsername() != null && !"".equals(user.getUsername())){
			updatedValues.put("username", user.getUsername());
		}
		if(user.getPhone() != null && !"".equals(user.getPhone())){
			updatedValues.put("phone", user.getPhone());
		}
		if(user.getPassword() != null && !"".equals(user.getPassword())){
			updatedValues.put("password", user.getPassword());
		}
		// Rows are matched by idcard, so every row sharing that idcard is changed, and c holds the
		// number of rows updated.
		int c = db.update("user", updatedValues, " idcard = ?", new String[] { String.valueOf(user.getIdcard()) });
		Log.e("msg", c+"");
	}
	/*
	 * 关闭数据库
	 */
	public void closeDB(){
		db.close();
	}
}
