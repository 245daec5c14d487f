/*
 * Adds, pages and deletes MessageBean records in the message table created by MessageDBHelper.
 * Each write gets a writable database, wraps its work in a transaction and closes the database
 * afterwards. query instead uses a readable database and leaves it open. The db field only holds
 * the handle from the most recent call.
 */
package com.fenmebex.ykhealthhouse.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.fenmebex.ykhealthhouse.utils.MessageBean;

import java.util.ArrayList;
import java.util.List;

/**
 *  消息记录数据的增删改查
 */
public class MessageDBManager {
	// 数据库帮助类
	private MessageDBHelper helper;
	// 数据库操作对象
	private SQLiteDatabase db;
	
	public MessageDBManager(Context context) {
		helper = new MessageDBHelper(context);
	}
	
	/**
	 * 增加一条数据
	 */
	public void add(MessageBean message) {
		// 获得可写的数据库
		db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			// null fills the autoincrement id; the five values must follow the table's column
			// order.
			db.execSQL(
					"INSERT INTO message VALUES(null, ?, ?, ?, ?, ?)",
					new Object[] { message.getStudioId(),
							message.getStudioName(),
							message.getTime(), 
							message.getTitle(), 
							message.getContent() });
			db.setTransactionSuccessful();
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		// endTransaction commits only if setTransactionSuccessful was reached; after a caught
		// SQLiteException the insert is rolled back.
		db.endTransaction();
		db.close();
	}
	
	/**
	 * 增加多条数据，List<MessageBean>链表
	 * @param messages
	 */
	public void add(List<MessageBean> messages) {
		// 获得可写的数据库
		db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			// All messages share one transaction, so one failed insert discards the whole batch.
			for (MessageBean message : messages) {
				db.execSQL(
						"INSERT INTO message VALUES(null, ?, ?, ?, ?, ?)",
						new Object[] { message.getStudioId(),
								message.getStudioName(),
								message.getTime(), 
								message.getTitle(), 
								message.getContent() });
			}
			db.setTransactionSuccessful();
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		db.endTransaction();
		db.close();
	}
	
	/**
	 * 查询数据 
	 * @param pageNum 当前页码
	 * @param pageSize 每页数据条数
	 */
	public List<MessageBean> query(int pageNum, int pageSize) {
		db = helper.getReadableDatabase();
		Cursor cursor = null;
		List<MessageBean> messages = null;
		try {
			// 两个？依次为起始行偏移量和查询条数
			cursor = db.rawQuery(
					"select id,studioid,studioname,time,title,content from message ORDER BY id desc limit ?,?",
					new String[] { String.valueOf((pageNum - 1) * pageSize),
							String.valueOf(pageSize) });
			// messages stays null if rawQuery throws. A failure while reading rows returns the
			// messages read so far.
			if (cursor != null) {
				messages = new ArrayList<MessageBean>();
				while (cursor.moveToNext()) {
					MessageBean message = new MessageBean();
					message.setId(cursor.getInt(cursor.getColumnIndex("id")));
					message.setStudioId(cursor.getString(cursor.getColumnIndex("studioid")));
					message.setStudioName(cursor.getString(cursor.getColumnIndex("studioname")));
					message.setTime(cursor.getString(cursor.getColumnIndex("time")));
					message.setTitle(cursor.getString(cursor.getColumnIndex("title")));
					message.setContent(cursor.getString(cursor.getColumnIndex("content")));
					messages.add(message);
				}
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return messages;
	}
	
    /** 
     * 删除指定(ID)数据
     *  
     * @param id 主键id 
     */ 
    public void deleteForId(int id){  
        db = helper.getWritableDatabase();  
        db.beginTransaction();  
        try{  
            // Any exception is caught, which skips setTransactionSuccessful and makes
            // endTransaction roll back the delete.
            db.delete("message", " id = '"+ id +"'", null);  
            db.setTransactionSuccessful(); 
        }catch(Exception e){
           e.printStackTrace();  
        }  
        db.endTransaction();  
        db.close();  
    }  
}
