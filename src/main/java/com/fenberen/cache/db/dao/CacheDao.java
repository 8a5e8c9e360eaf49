/*
 * Maps cache records to the cache table for DBBase: it defines the table and its nine columns,
 * converts between CacheEntity and rows, and identifies a record by cacheKey when one is set and
 * by id otherwise. Refresh, save, update and delete(entity) all select through entityToSelection,
 * so a record's key rather than its id decides which row is read or overwritten.
 */
package com.fenberen.cache.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.fenberen.cache.db.DBBase;
import com.fenberen.cache.db.entity.CacheEntity;

public class CacheDao extends DBBase<CacheEntity> {

	public CacheDao(Context context) {
		super(context);
	}

	@Override
	public String getTableName() {
		return "cache";
	}

	@Override
	public int getTableVersion() {
		return 0;
	}

	@Override
	public void createTable(SQLiteDatabase db) {
		// Created only if missing; id autoincrements from 1, so the -1 placeholder never matches a
		// stored row.
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ getTableName()
				+ "(id integer primary key autoincrement,cacheKey text,cacheValue text,cacheValueSize integer,cacheVerifyCheck text,cacheTime integer,lastUsedTime integer,totalUsedTimes integer,deadline integer);");
	}

	@Override
	public String[] getColumns() {
		return new String[] { 
				"id", "cacheKey", "cacheValue", "cacheValueSize", "cacheVerifyCheck", "cacheTime", "lastUsedTime", "totalUsedTimes", "deadline" };
	}

	@Override
	public boolean insert(CacheEntity bean) {
		// Fills cacheTime only when it is unset; this covers direct one-argument inserts, while
		// save calls the two-argument insert and skips this default.
		if (bean.cacheTime == null) {
			bean.cacheTime = System.currentTimeMillis();
		}
		return super.insert(bean);
	}

	@Override
	public ContentValues entityToContentValues(CacheEntity bean) {
		ContentValues values = new ContentValues();
		if (bean == null) {
			values = null;
		} else {

			// id is only written for stored entities, so a new one with id -1 lets SQLite assign
			// the key.
			if (bean.id > 0) {
				values.put("id", bean.id);
			}

			values.put("cacheKey", bean.cacheKey);
			values.put("cacheValue", bean.cacheValue);
			values.put("cacheValueSize", bean.cacheValueSize);
			values.put("cacheVerifyCheck", bean.cacheVerifyCheck);
			values.put("cacheTime", bean.cacheTime);
			values.put("lastUsedTime", bean.lastUsedTime);
			values.put("totalUsedTimes", bean.totalUsedTimes);
			values.put("deadline", bean.deadline);
		}
		return values;
	}

	@Override
	public String entityToSelection(CacheEntity bean) {
		// Builds the WHERE clause. For id 5 with key "k", the id clause is replaced by the key
		// clause, leaving cacheKey='k'; for id 5 with an empty key, it gives id=5; with neither,
		// it gives id=-1, which matches no row. A null bean returns an empty string.
		String strSelection = "";
		if (bean == null) {
			Log.d("ModuleDao",
					"convert entity to selection return null,there is a lack of necessary parameters");
		} else {
			if (bean.id > 0) {
				strSelection += "id=" + bean.id + " and ";
			}

			// cacheKey takes precedence over id
			if (!TextUtils.isEmpty(bean.cacheKey)) {
				strSelection = "cacheKey=" + DatabaseUtils.sqlEscapeString(bean.cacheKey) + " and ";
			}

			if (TextUtils.isEmpty(strSelection)) {
				strSelection = "id=-1 ";
			}

			// Strips the five-character " and " left after whichever clause was added.
			if (strSelection.endsWith(" and ")) {
				strSelection = strSelection.substring(0,
						strSelection.length() - 5);
			}
		}
		return strSelection;
	}

	@Override
	public CacheEntity cursorToEntity(Cursor cursor, CacheEntity bean) {
		CacheEntity newEntity = bean;
		if (newEntity == null) {
			newEntity = new CacheEntity();
		}

		// Columns are found by name, so their order in getColumns does not matter here.
		newEntity.id = cursor.getInt(cursor.getColumnIndex("id"));
		newEntity.cacheKey = cursor.getString(cursor.getColumnIndex("cacheKey"));
		newEntity.cacheValue = cursor
				.getString(cursor.getColumnIndex("cacheValue"));
		newEntity.cacheValueSize = cursor.getLong(cursor
				.getColumnIndex("cacheValueSize"));
		newEntity.cacheVerifyCheck = cursor
				.getString(cursor.getColumnIndex("cacheVerifyCheck"));
		newEntity.cacheTime = cursor.getLong(cursor.getColumnIndex("cacheTime"));
		newEntity.lastUsedTime = cursor.getLong(cursor
				.getColumnIndex("lastUsedTime"));
		newEntity.totalUsedTimes = cursor.getLong(cursor
				.getColumnIndex("totalUsedTimes"));
		newEntity.deadline = cursor.getLong(cursor.getColumnIndex("deadline"));

		return newEntity;
	}
}
