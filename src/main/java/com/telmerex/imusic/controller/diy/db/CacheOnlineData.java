/*
 * Schema and static helpers for the "cacheonlinedata" SQLite table, which caches online items as
 * CacheOnlineItem rows. Callers pass an already open SQLiteDatabase. select and delete close it in
 * their finally blocks, but insert leaves it open, so a database handle cannot be reused after
 * select or delete.
 */
package com.telmerex.imusic.controller.diy.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telmerex.imusic.controller.diy.crdiy_0.util.CacheOnlineItem;

import java.util.ArrayList;
import java.util.List;

public class CacheOnlineData {
	
	public static final String  TABLE_NAME="cacheonlinedata";
	public static final String ID="_id";
	public static final String RESID="resid";
	public static final String RESTYPE = "restype";
	public static final String FLAG = "flag";
	public static final String NAME = "name";
	public static final String TEXT2 = "text2";
	public static final String TEXT3 = "text3";
	public static final String TEXT4 = "text4";
	public static final String TEXT5 = "text5";
	public static final String PICURL = "picurl";
	public static final String ICONNAME1 = "iconname1";
	public static final String ISSRCOLL = "ISSRCOLL";

	/**创建cacheonlinedata表的sql语句*/
	public static final String CREATE_SONGLIST_SQL="create table if not exists "+TABLE_NAME+
	"("+ID+" INTEGER DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT,"
	+RESID+" integer,"
	+RESTYPE+" short,"
	+FLAG+" short,"
	+NAME+" TEXT NOT NULL,"
	+TEXT2+" TEXT,"
	+TEXT3+" TEXT,"
	+TEXT4+" TEXT,"
	+TEXT5+" TEXT,"
	+PICURL+" TEXT,"
	+ICONNAME1+" TEXT,"
	+ISSRCOLL+" short)";
	
	/**
	 * Returns the new row id, or 0 if insertOrThrow throws; the error is logged. The database is
	 * not closed here.
	 */
	public static long insert(SQLiteDatabase db,ContentValues cv){
		long id=0;
		try {
			id =	db.insertOrThrow(TABLE_NAME, null,cv);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}
	
	public static List<CacheOnlineItem> select(SQLiteDatabase db,String selection,String[] selectionArgs){
		Cursor cursor =null;
		try {
			// A null column list returns all columns, ordered by _id ascending.
			cursor =	db.query(TABLE_NAME, null, selection, selectionArgs, null, null,ID);
			// When no row matches, the method falls through and returns null, not an empty list.
			if(cursor!=null&&cursor.moveToFirst()){
				List<CacheOnlineItem> items=new ArrayList<CacheOnlineItem>();
				do{
					CacheOnlineItem cacheitem=new CacheOnlineItem();
					cacheitem.setId(cursor.getInt(cursor.getColumnIndexOrThrow(ID)));
					cacheitem.setResid(cursor.getInt(cursor.getColumnIndexOrThrow(RESID)));
					// The stored short is narrowed to a byte. For example, 300 becomes 44.
					cacheitem.setRestype((byte)cursor.getShort(cursor.getColumnIndexOrThrow(RESTYPE)));
					cacheitem.setFlag((byte)cursor.getShort(cursor.getColumnIndexOrThrow(FLAG)));
					cacheitem.setName(cursor.getString(cursor.getColumnIndexOrThrow(NAME)));
					cacheitem.setText2(cursor.getString(cursor.getColumnIndexOrThrow(TEXT2)));
					cacheitem.setText3(cursor.getString(cursor.getColumnIndexOrThrow(TEXT3)));
					cacheitem.setText4(cursor.getString(cursor.getColumnIndexOrThrow(TEXT4)));
					cacheitem.setText5(cursor.getString(cursor.getColumnIndexOrThrow(TEXT5)));
					cacheitem.setPicurl(cursor.getString(cursor.getColumnIndexOrThrow(PICURL)));
					cacheitem.setIconname1(cursor.getString(cursor.getColumnIndexOrThrow(ICONNAME1)));
					cacheitem.setIsscroll((byte)cursor.getShort(cursor.getColumnIndexOrThrow(ISSRCOLL)));
					items.add(cacheitem);
					
				}while(cursor.moveToNext());
				return items;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null)
				cursor.close();
			// The database is closed on success as well as on failure.
			db.close();
		}
		return null;
	}
	/**
	 * Always returns 0, whatever number of rows was deleted. Errors are only logged.
	 */
	public static int delete(SQLiteDatabase db,String whereClause, String[] whereArgs){
		try {
			db.delete(TABLE_NAME, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{

			db.close();
		}
		return 0;
	}
	
}
