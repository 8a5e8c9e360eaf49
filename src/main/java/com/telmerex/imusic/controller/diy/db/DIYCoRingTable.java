/*
 * Schema and static create, read, update and delete helpers for the DIYCoRing table, mapping rows
 * to and from DIYCoRing objects. The methods that take a Context open their own writable
 * IMusicDataBase connection. The other methods work on a SQLiteDatabase supplied by the caller.
 * Every method closes its database in a finally block, so a passed-in handle cannot be used for a
 * second call.
 */
package com.telmerex.imusic.controller.diy.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

public class DIYCoRingTable {

	/**定义 表DIYCoRing*/
	public static final String  TABLE_NAME="DIYCoRing";
	public static final String ID="_id";
	public static final String NAME="name";
	public static final String DIYTIME="time";
	public static final String RESURL="resurl";
	public static final String RESID="resid";
	public static final String BEGIN="begin";
	public static final String END="end";
	public static final String SETRING="setring";//已设为默认铃声
	public static final String SETCORING="setcoring";//已设为默认彩铃
	public static final String RESERVEDATA="reserveData";//保留字段
	public static final String RINGSTYLE="ringStyle";
	public static final String WAVLOC="wavLoc";
	public static final String MD5="md5";
	public static final String FILESIZE="fileSize";
	public static final String UPLOADFILE="uploadFile";

	/**创建DIYCoRing表的sql语句*/
	public static final String CREATE_DIYCORING_SQL="create table if not exists "+TABLE_NAME+
	"("+ID+" INTEGER DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT,"
	+NAME+" TEXT NOT NULL,"
	+DIYTIME+" TEXT NOT NULL,"
	+RESURL+" TEXT NOT NULL,"
	+RESID+" INTEGER DEFAULT 0,"
	+BEGIN+" INTEGER DEFAULT 0,"
	+END+" INTEGER DEFAULT 0,"
	+SETRING+" INTEGER DEFAULT 0,"
	+SETCORING+" INTEGER DEFAULT 0,"
	+RESERVEDATA+" BLOB,"
	+RINGSTYLE+" INTEGER DEFAULT 0,"
	+WAVLOC+" TEXT,"
	+MD5+" TEXT,"
	+FILESIZE+" TEXT,"
	+UPLOADFILE+" TEXT)";
	

	/**
	 * Returns the new row id, or -1 if the insert throws. The caller's database is closed either
	 * way.
	 */
	public static long insert(SQLiteDatabase db,ContentValues cv){
		long id=-1;
		try {
			id =	db.insertOrThrow(TABLE_NAME, null,cv);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			db.close();
		}
		return id;
	}
	
	/**
	 * Copies each field into the long overload. A null diyCoRing throws a NullPointerException
	 * here, outside any try block.
	 */
	public static long insert(Context context,DIYCoRing diyCoRing){
		
		return insert(context, diyCoRing.name, diyCoRing.time, diyCoRing.resurl, 
				diyCoRing.resid, diyCoRing.begin, diyCoRing.end, diyCoRing.setring, diyCoRing.setcoring, diyCoRing.reseverData,
				diyCoRing.ringStyle, diyCoRing.wavLoc, diyCoRing.MD5,diyCoRing.fileSize,diyCoRing.uploadFile);
	}
	
	/**
	 * 插入 DIYCoRing 数据
	 */
	public static long insert(Context context,String name,String time,String resurl,int resid,int begin,int end,int setring,int setcoring,
			byte[] reserveData,int ringStyle,String wavLoc,String md5,int fileSize,String uploadFile) {
		ContentValues cv =new ContentValues();
		IMusicDataBase database=new IMusicDataBase(context);
		SQLiteDatabase db=database.getWritableDatabase();
		try {
			cv.put(DIYCoRingTable.NAME, name);
			cv.put(DIYCoRingTable.DIYTIME, time);
			cv.put(DIYCoRingTable.RESURL, resurl);
			cv.put(DIYCoRingTable.RESID, resid);
			cv.put(DIYCoRingTable.BEGIN,begin);
			cv.put(DIYCoRingTable.END,end);
			cv.put(DIYCoRingTable.SETRING,setring);
			cv.put(DIYCoRingTable.SETCORING,setcoring);
			cv.put(DIYCoRingTable.RESERVEDATA,reserveData);
			cv.put(DIYCoRingTable.RINGSTYLE, ringStyle);
			cv.put(DIYCoRingTable.WAVLOC, wavLoc);
			cv.put(DIYCoRingTable.MD5, md5);
			// The int fileSize goes into a TEXT column, where it is stored as text. queryDBAll
			// reads it back with getInt, which converts it.
			cv.put(DIYCoRingTable.FILESIZE, fileSize);
			cv.put(DIYCoRingTable.UPLOADFILE, uploadFile);
			return db.insertOrThrow(DIYCoRingTable.TABLE_NAME, null, cv);
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			db.close();
		}
		return -1;
	}
	
	public static ArrayList<DIYCoRing> queryDBAll(Context context){
		Cursor cursor =null;
		IMusicDataBase database=new IMusicDataBase(context);
		SQLiteDatabase db=database.getWritableDatabase();
		ArrayList<DIYCoRing> diyCRs=new ArrayList<DIYCoRing>();
		try {
			// The order of the selected columns fixes the indexes 0 to 13 used in the loop below,
			// so changing one requires changing the other.
			cursor=db.rawQuery("SELECT "+
					DIYCoRingTable.NAME+","+
					DIYCoRingTable.DIYTIME+","+
					DIYCoRingTable.RESURL+","+
					DIYCoRingTable.RESID+","+
					DIYCoRingTable.BEGIN+","+
					DIYCoRingTable.END+","+
					DIYCoRingTable.SETRING+","+
					DIYCoRingTable.SETCORING+","+
					DIYCoRingTable.RESERVEDATA+","+
					DIYCoRingTable.RINGSTYLE+","+
					DIYCoRingTable.WAVLOC+","+
					DIYCoRingTable.MD5+","+
					DIYCoRingTable.FILESIZE+","+
					DIYCoRingTable.UPLOADFILE+
					" FROM "+DIYCoRingTable.TABLE_NAME
					, null);
			if(cursor!=null){
				// The loop walks from the last row to the first, so the list is in reverse cursor
				// order. For example, rows A, B, C give the list C, B, A.
				cursor.moveToLast();
				int size=cursor.getCount();
				for(int i=0;i<size;i++){
					DIYCoRing diyCR=new DIYCoRing();
					diyCR.name=cursor.getString(0);
					diyCR.time=cursor.getString(1);
					diyCR.resurl=cursor.getString(2);
					diyCR.resid=cursor.getInt(3);
					diyCR.begin=cursor.getInt(4);
					diyCR.end=cursor.getInt(5);
					diyCR.setring=cursor.getInt(6);
					diyCR.setcoring=cursor.getInt(7);
					diyCR.reseverData=cursor.getBlob(8);
					diyCR.ringStyle =cursor.getInt(9);
					diyCR.wavLoc =cursor.getString(10);
					diyCR.MD5 =cursor.getString(11);
					diyCR.fileSize =cursor.getInt(12);
					diyCR.uploadFile =cursor.getString(13);
					diyCRs.add(diyCR);
					cursor.moveToPrevious();
				}
				// The cursor is closed only on this path. If an exception is thrown earlier, only
				// the database is closed.
				cursor.close();
			}
					
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			db.close();
		}
		// Returns an empty list, never null, when there are no rows or an error occurs.
		return diyCRs;
	}
	
	public static int queryCountAll(Context context){
		int result =0;
		Cursor cursor =null;
		IMusicDataBase database=new IMusicDataBase(context);
		SQLiteDatabase db=database.getWritableDatabase();
		try {
			cursor=db.rawQuery("SELECT count(*) FROM "+DIYCoRingTable.TABLE_NAME
					, null);
			// count(*) yields a single row holding the number of records
			if(cursor.moveToFirst())
				result=cursor.getInt(0);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null)
				cursor.close();
			db.close();
		}
		// Returns 0 if the query fails.
		return result;
	}

	
	/**
	 * The number of updated rows is discarded. The caller's database is closed afterwards.
	 */
	public static void update(SQLiteDatabase db,ContentValues cv,String whereClause, String[] whereArgs) {
		try {
			
			db.update(DIYCoRingTable.TABLE_NAME, cv, whereClause, whereArgs);
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			db.close();
		}
	}

	
	public static void delete(SQLiteDatabase db,String whereClause, String[] whereArgs) {
		try {			
			// The number of deleted rows is only logged, and the caller's database is closed in
			// finally.
			int result=db.delete(DIYCoRingTable.TABLE_NAME, whereClause, whereArgs);
			Log.i("123",""+result);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			db.close();
		}
	}
	
	

}
