/*
 * Maps plain Java objects to SQLite rows by reflection, using the column list that DatabaseHelper
 * gives for each class, and tells content observers about every change. Read paths build a query,
 * create one object per cursor row with the no-argument constructor, and copy column values into
 * its fields. Write paths turn field values into ContentValues, often inside a transaction over a
 * whole list. After a write they notify a table URI and then one URI per object built from its
 * primary-key values. Every public entry point takes the one static lock, and the context and
 * helper are static, so all instances share the same database state.
 */
package com.telmerex.globalLibrary.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.telmerex.globalLibrary.util.MediaUtil;
import com.telmerex.globalLibrary.util.Pinyin4JUtil;
import com.telmerex.model.MusicInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 数据库操作类
 * DefaultDAO
 */
public class DefaultDAO {
	/**
	 * One monitor shared by all instances; Java monitors are reentrant, so public methods that
	 * call other locked methods do not deadlock.
	 */
	private static final Object lock = new Object();

	/**
	 * Static, so the last constructed instance decides the context used for all later
	 * notifications.
	 */
	private static Context mContext;
	private static DatabaseHelper helper;

	/**
	 * Builds a new helper only on the first call or when the application context differs;
	 * otherwise instances reuse the existing helper and its database.
	 */
	public DefaultDAO(Context context) {
		if (mContext == null
				|| context.getApplicationContext() != mContext
						.getApplicationContext()) {
			mContext = context.getApplicationContext();
			helper = new DatabaseHelper(context.getApplicationContext());
		}
	}

	/**
	 * Opens the database for the class, reads every matching row into a new instance, and closes
	 * the database before returning. The class needs an accessible no-argument constructor; a row
	 * whose instance fails to build is skipped and the rest are still returned. An empty list
	 * comes back when nothing matches.
	 */
	public <T> List<T> queryToModel(Class<T> clazz, boolean distinct,
			String selection, String[] selectionArgs, String orderBy) {
		synchronized (lock) {
			List<T> list = new ArrayList<T>();
			SQLiteDatabase db = helper.getReadableDatabase(clazz);
			Cursor cursor = db.query(distinct, DatabaseHelper.getTableName(clazz), null, selection,
					selectionArgs, null, null, orderBy,null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						try {
							T t = clazz.newInstance();
							loadModel(t, cursor);
							list.add(t);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
			db.close();
			return list;
		}
	}

	/**
	 * Fills fields from the current cursor row by matching each column attribute's name against
	 * the cursor; columns absent from the cursor give index -1 and are skipped. Field types
	 * outside the handled set keep their default value.
	 */
	private void loadModel(Object obj, Cursor cursor) {
		for (ColumnAttribute attr : helper.getTableColumn(obj.getClass())) {
			int columnIndex = cursor.getColumnIndex(attr.name);
			if (columnIndex >= 0) {
				Class<?> type = attr.field.getType();
				try {
					if (Boolean.class.equals(type)
							|| boolean.class.equals(type)) {
						// Booleans are stored as integers, so any nonzero value reads as true; 0
						// reads as false.
						attr.field.set(obj,
								cursor.getInt(columnIndex) != 0 ? true : false);
					} else if (char.class.equals(type)) {
						// A char field takes the first character of the stored text, so an empty
						// or null string would fail here.
						attr.field.setChar(obj,
								cursor.getString(columnIndex).charAt(0));
					} else if (Date.class.equals(type)) {
						// Dates are stored as epoch milliseconds and rebuilt from that long.
						attr.field.set(obj,
								new Date(cursor.getLong(columnIndex)));
					} else if (java.sql.Date.class.equals(type)) {
						attr.field
								.set(obj, new java.sql.Date(cursor
										.getLong(columnIndex)));
					} else if (Double.class.equals(type)
							|| double.class.equals(type)) {
						attr.field
								.set(obj, cursor.getDouble(columnIndex));
					} else if (Float.class.equals(type)
							|| float.class.equals(type)) {
						attr.field.set(obj, cursor.getFloat(columnIndex));
					} else if (Integer.class.equals(type)
							|| int.class.equals(type)) {
						attr.field.set(obj, cursor.getInt(columnIndex));
					} else if (Long.class.equals(type)
							|| long.class.equals(type)) {
						attr.field.set(obj, cursor.getLong(columnIndex));
					} else if (String.class.equals(type)) {
						attr.field.set(obj, cursor.getString(columnIndex));
					}
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Builds a where clause from every primary-key attribute joined by " and ", e.g. keys id and
	 * type give "id=? and type=?" with the two field values as arguments. Primary-key fields must
	 * be non-null, since each is turned into text with toString.
	 */
	public long deleteByPrimaryKey(Object obj) {
		synchronized (lock) {
			List<ColumnAttribute> attrs = helper.getTableColumn(obj.getClass());
			StringBuilder sb = new StringBuilder();
			List<String> args = new ArrayList<String>();
			for (ColumnAttribute attr : attrs) {
				if (attr.primary == true) {
					if (sb.length() > 0)
						sb.append(" and ");
					sb.append(attr.name).append("=?");
					try {
						args.add(attr.field.get(obj).toString());
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				}
			}

			// -1 marks a class with no primary key, where nothing is deleted.
			long count = -1;
			if (args.size() > 0) {
				count = this.delete(obj.getClass(), sb.toString(),
						args.toArray(new String[args.size()]));
				// 通知删除

				mContext.getContentResolver().notifyChange(
						getContentPresolverUri(mContext, obj.getClass()), null);
				// The key list here holds the same key values used in the where clause, so the row
				// URI ends with them in column order, e.g. ".../MusicInfo/5".
				mContext.getContentResolver().notifyChange(
						getContentPresolverUri(mContext, obj.getClass(), args),
						null);
			}
			return count;
		}
	}

	/**
	 * Deletes all rows matching the condition and returns the count that SQLite reports. The
	 * matching rows are read first, on the same writable connection, because after the delete
	 * their primary keys can no longer be looked up for the per-row notifications.
	 */
	public long delete(Class<?> clazz, String where, String[] args) {
		synchronized (lock) {
			SQLiteDatabase db = helper.getWritableDatabase(clazz);
			// 记录需要删除的ID
			List<?> infos = queryToModel(db, clazz, true, where, args, null);

			// Runs the delete only after the rows were captured above; swapping the two calls
			// would leave the notification list empty.
			long result = delete(db,clazz, where, args);
			db.close();

			mContext.getContentResolver().notifyChange(
					getContentPresolverUri(mContext, clazz), null);
			// One list is reused for every row and cleared at the start of each pass, so each URI
			// carries only that row's keys.
			List<String> pkArr = new ArrayList<String>();
			for (Object object : infos) {
				pkArr.clear();
				for (ColumnAttribute attribute : helper
						.getTableColumn(clazz)) {
					if (attribute.primary) {
						try {
							pkArr.add(attribute.field.get(object).toString());
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						}
					}
				}
				// 通知删除
				mContext.getContentResolver().notifyChange(
						getContentPresolverUri(mContext, clazz, pkArr), null);

			}

			return result;
		}
	}

	/**
	 * Same reading as the other queryToModel, but on a connection the caller owns, so it neither
	 * opens nor closes the database; delete relies on this to read and write on one connection.
	 */
	public <T> List<T> queryToModel(SQLiteDatabase db , Class<T> clazz, boolean distinct,
									String selection, String[] selectionArgs, String orderBy) {
		synchronized (lock) {
			List<T> list = new ArrayList<T>();
			Cursor cursor = db.query(distinct, DatabaseHelper.getTableName(clazz), null, selection,
					selectionArgs, null, null, orderBy,null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						try {
							T t = clazz.newInstance();
							loadModel(t, cursor);
							list.add(t);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
			return list;
		}
	}

	public static Uri getContentPresolverUri(Context context, Class<?> clazz) {
		synchronized (lock) {
			return Uri.parse("content://" + DatabaseHelper.getDbName(context)
					+ "/" + DatabaseHelper.getTableName(clazz));
		}
	}

	/**
	 * Appends each key value as a path segment to the table URI, in the order the list holds them;
	 * a null list gives the plain table URI.
	 */
	public static Uri getContentPresolverUri(Context context, Class<?> clazz,
											 List<String> pkArr) {
		synchronized (lock) {
			StringBuilder sb = new StringBuilder();
			sb.append("content://").append(DatabaseHelper.getDbName(context))
					.append("/").append(DatabaseHelper.getTableName(clazz));
			if (pkArr != null) {
				for (String pk : pkArr) {
					sb.append("/").append(pk);
				}
			}
			return Uri.parse(sb.toString());
		}
	}

	/**
	 * Applies the same where clause and arguments once for each object in the list, inside one
	 * transaction, and returns the sum of the rows deleted. The first element's class decides the
	 * database, the table URI and the key attributes used for notifications. Nothing is notified
	 * when no row was deleted, and a null or empty list returns 0.
	 */
	public <T> long deleteList(List<T> objs, String where, String[] args) {
		synchronized (lock) {
			long count = 0;
			if (objs != null && objs.size() > 0) {
				Class<?> clazz = objs.get(0).getClass();
				SQLiteDatabase db = helper.getWritableDatabase(clazz);

				db.beginTransaction();
				for (T item : objs) {
					count += delete(db,item.getClass(), where, args);
				}
				// Marking the transaction successful before endTransaction commits every delete;
				// without it endTransaction would roll them all back.
				db.setTransactionSuccessful();
				db.endTransaction();
				// 关闭
				db.close();
				if (count > 0) {
					mContext.getContentResolver().notifyChange(
							getContentPresolverUri(mContext, clazz), null);
					List<String> pkArr = new ArrayList<String>();
					for (T item : objs) {
						pkArr.clear();
						for (ColumnAttribute attribute : helper
								.getTableColumn(clazz)) {
							if (attribute.primary) {
								try {
									pkArr.add(attribute.field.get(item)
											.toString());
								} catch (IllegalAccessException e) {
									e.printStackTrace();
								}
							}
						}
						// 通知删除
						mContext.getContentResolver()
								.notifyChange(getContentPresolverUri(mContext, clazz, pkArr), null);
					}
				}
			}
			return count;
		}
	}

	/**
	 * Uses the connection the caller passes and neither locks nor closes it, so the list methods
	 * can run many deletes inside one transaction.
	 */
	private long delete(SQLiteDatabase db,Class<?> clazz, String where, String[] args) {
		String table = DatabaseHelper.getTableName(clazz);
		long result = db.delete(table, where, args);
		return result;
	}


	/**
	 * 通过属性列表删除数据
	 *
	 * @param objs
	 * @param where
	 * @param args
	 *            作为删除条件的属性名列表
	 * @return
	 */
	public <T> long deleteListByField(List<T> objs, String where, String[] args) {
		// Here args holds field names, not values: for each object the names are resolved to that
		// object's field values, in order, and bound to the where placeholders. For example args
		// {"path"} with where "path=?" deletes each object's row by its own path.
		synchronized (lock) {
			long count = 0;
			if (objs != null && objs.size() > 0) {
				Class<?> clazz = objs.get(0).getClass();
				SQLiteDatabase db = helper.getWritableDatabase(clazz);

				db.beginTransaction();

				List<String> list = new ArrayList<String>();
				List<ColumnAttribute> attrList = null;
				for (T obj : objs) {
					list.clear();
					// The column list is taken from the first object and reused, so every object
					// in the list is assumed to be of that class.
					if (attrList == null){
						attrList = helper.getTableColumn(obj.getClass());
					}

					for (String arg : args) {
						for (ColumnAttribute attr : attrList) {
							// Matching uses the Java field name, not the column name, and stops at
							// the first match.
							if (arg.equals(attr.field.getName())) {
								try {
									// String.valueOf turns a null field into the text "null",
									// which is then bound as a literal argument.
									list.add(String.valueOf(attr.field.get(obj)));
								} catch (IllegalAccessException e) {
									e.printStackTrace();
								}
								break;
							}
						}
					}
					count += delete(db,obj.getClass(), where, list.toArray(new String[list.size()]));
				}
				db.setTransactionSuccessful();
				db.endTransaction();

				// 关闭
				db.close();

				if (count > 0) {
					mContext.getContentResolver().notifyChange(
							getContentPresolverUri(mContext, clazz), null);
					List<String> pkArr = new ArrayList<String>();
					for (T item : objs) {
						pkArr.clear();
						for (ColumnAttribute attribute : helper
								.getTableColumn(clazz)) {
							if (attribute.primary) {
								try {
									pkArr.add(attribute.field.get(item)
											.toString());
								} catch (IllegalAccessException e) {
									e.printStackTrace();
								}
							}
						}
						// 通知删除
						mContext.getContentResolver()
								.notifyChange(getContentPresolverUri(mContext, clazz, pkArr), null);
					}
				}
			}
			return count;
		}
	}

	/**
	 * Inserts one object and returns the new row ID, or -1 if SQLite rejected the row. The per-row
	 * notification uses the key values after insertModel has written any auto-increment ID back
	 * into the object.
	 */
	public long insert(Object obj) {
		synchronized (lock) {

			// 获取需要真实操作的是那个类
			Class<?> clazz = obj.getClass();

			// 获取可操作数据库
			SQLiteDatabase db = helper.getWritableDatabase(clazz);

			long result = insertModel(db, obj);

			// 关闭数据库连接
			db.close();

			if (result > 0) {
				// 通知插入
				mContext.getContentResolver().notifyChange(
						getContentPresolverUri(mContext, clazz), null);
				List<String> pkArr = new ArrayList<String>();
				for (ColumnAttribute attribute : helper.getTableColumn(clazz)) {
					if (attribute.primary) {
						try {
							pkArr.add(attribute.field.get(obj).toString());
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						}
					}
				}
				// 通知单条插入
				mContext.getContentResolver().notifyChange(
						getContentPresolverUri(mContext, clazz, pkArr), null);
			}

			return result;
		}
	}

	/**
	 * Writes every non-auto-increment field that is non-null, so null fields and the auto ID are
	 * left to the column defaults. After a successful insert the generated ID is copied back into
	 * the object before the key URI is built, and both URIs are notified here as well as by the
	 * public callers. Returns the row ID or -1 on failure.
	 */
	private long insertModel(SQLiteDatabase db,Object obj) {
		// 组织需要插入的数据
		ContentValues values = new ContentValues();

		List<ColumnAttribute> attributList = helper.getTableColumn(obj.getClass());

		for (ColumnAttribute attribute : attributList) {
			if (attribute.autoincrement == false) {
				Object value = null;
				try {
					value = attribute.field.get(obj);
					// Skipping nulls keeps those columns out of ContentValues entirely instead of
					// writing NULL into them.
					if (value == null)
						continue;
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
				loadContentValues(values, attribute, value);
			}
		}

		// 获取对应的表名
		Class<?> clazz = obj.getClass();
		String table = DatabaseHelper.getTableName(clazz);

		// 执行插入操作并取得当前的插入索引
		long result = db.insert(table, null, values);

		// 更新自增ID值
		if (result != -1) {
			setAutoID(db,obj);
		}

		// 通知插入
		mContext.getContentResolver().notifyChange(
				getContentPresolverUri(mContext, obj.getClass()), null);

		List<String> pkArr = new ArrayList<String>();
		for (ColumnAttribute attribute : helper.getTableColumn(clazz)) {
			if (attribute.primary) {
				try {
					pkArr.add(attribute.field.get(obj).toString());
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
		// 通知单条插入
		mContext.getContentResolver().notifyChange(
				getContentPresolverUri(mContext, clazz, pkArr), null);

		return result;
	}

	/**
	 * Converts one field value to its stored form: Boolean to 1 or 0, Date and java.sql.Date to
	 * epoch milliseconds, numbers as they are, and String or Character as text. Values of any
	 * other class are left out, and a null value or null container adds nothing.
	 */
	private void loadContentValues(ContentValues values,
								   ColumnAttribute attribute, Object value) {
		if (value == null || values == null) {
			return;
		}
		Class<?> valueClass = value.getClass();
		if (Boolean.class.equals(valueClass)
				|| boolean.class.equals(valueClass)) {
			values.put(attribute.name, (Boolean) value ? 1 : 0);
		} else if (Date.class.equals(valueClass)) {
			values.put(attribute.name, ((Date) value).getTime());
		} else if (java.sql.Date.class.equals(valueClass)) {
			values.put(attribute.name, ((java.sql.Date) value).getTime());
		} else if (Double.class.equals(valueClass)
				|| double.class.equals(valueClass)) {
			values.put(attribute.name, (Double) value);
		} else if (Float.class.equals(valueClass)
				|| float.class.equals(valueClass)) {
			values.put(attribute.name, (Float) value);
		} else if (Integer.class.equals(valueClass)
				|| int.class.equals(valueClass)) {
			values.put(attribute.name, (Integer) value);
		} else if (Long.class.equals(valueClass)
				|| long.class.equals(valueClass)) {
			values.put(attribute.name, (Long) value);
		} else if (String.class.equals(valueClass)
				|| Character.class.equals(valueClass)) {
			values.put(attribute.name, value.toString());
		}
	}


	/**
	 * 将最后插入的行ID写回对象的自增属性
	 */
	private void setAutoID(SQLiteDatabase db,Object obj) {
		try {
			Cursor cursor = db.rawQuery("select last_insert_rowid()", null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					int autoId = cursor.getInt(0);
					List<ColumnAttribute> attributList = helper
							.getTableColumn(obj.getClass());
					for (ColumnAttribute attri : attributList) {
						if (attri.autoincrement) {
							Class<?> type = attri.field.getType();
							if (Integer.class.equals(type)
									|| int.class.equals(type)) {
								attri.field.set(obj, autoId);
							} else if (Long.class.equals(type)
									|| long.class.equals(type)) {
								attri.field.set(obj, (long) autoId);
							}
						}
					}
				}
				cursor.close();
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inserts each object in one transaction and counts only the inserts that did not return -1,
	 * so the result is a row count rather than a row ID. The first object's class picks the
	 * database and the notification URIs.
	 */
	public <T> long insertList(List<T> objs) {
		synchronized (lock) {
			long count = 0;
			if (objs != null && !objs.isEmpty()) {
				Class<?> clazz = objs.get(0).getClass();

				SQLiteDatabase db = helper.getWritableDatabase(clazz);

				db.beginTransaction();
				for (Object obj : objs) {
					if (insertModel(db, obj) != -1) {
						count++;
					}
				}
				db.setTransactionSuccessful();
				db.endTransaction();

				// 关闭
				db.close();

				if (count > 0) {
					// 通知插入
					mContext.getContentResolver().notifyChange(
							getContentPresolverUri(mContext, clazz), null);
					List<String> pkArr = new ArrayList<String>();
					for (T item : objs) {
						pkArr.clear();
						for (ColumnAttribute attribute : helper
								.getTableColumn(clazz)) {
							if (attribute.primary) {
								try {
									pkArr.add(attribute.field.get(item)
											.toString());
								} catch (IllegalAccessException e) {
									e.printStackTrace();
								}
							}
						}
						// 通知单条插入
						mContext.getContentResolver()
								.notifyChange(getContentPresolverUri(mContext, clazz, pkArr), null);
					}
				}
			}

			return count;
		}
	}

	/**
	 * 更新或插入一条数据
	 *
	 * @param obj
	 * @param columns
	 * @return
	 */
	public long insertOrUpdate(Object obj, String[] columns, String where, String[] args) {
		synchronized (lock) {
			SQLiteDatabase db = helper.getWritableDatabase(obj.getClass());

			long result = insertOrUpdate(db,obj, columns, where, args);

			// 关闭数据库连接
			db.close();
			if (result > 0) {
				mContext.getContentResolver().notifyChange(
						getContentPresolverUri(mContext, obj.getClass()), null);
				List<String> pkArr = new ArrayList<String>();
				for (ColumnAttribute attribute : helper.getTableColumn(obj
						.getClass())) {
					if (attribute.primary) {
						try {
							pkArr.add(attribute.field.get(obj).toString());
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						}
					}
				}
				// 通知单条更新
				mContext.getContentResolver().notifyChange(
						getContentPresolverUri(mContext, obj.getClass(), pkArr),
						null);
			}
			return result;
		}
	}

	/**
	 * 批量更新或插入数据
	 *
	 * @param objs
	 * @param columns
	 * @return
	 */
	public <T> long insertOrUpdate(List<T> objs, String[] columns, String where,
								   String[] args) {
		// Runs the same condition for each object inside one transaction and sums rows written, so
		// an insert counts as 1 instead of its row ID. For example two objects, one updating 1 row
		// and one inserted as new, give 2.
		synchronized (lock) {
			long count = 0;
			if (objs != null && !objs.isEmpty()) {
				Class<?> clazz = objs.get(0).getClass();
				// 获取可操作数据库
				SQLiteDatabase db = helper.getWritableDatabase(clazz);

				db.beginTransaction();
				for (Object obj : objs) {
					// count is the number of rows written.
					count += rowsWritten(db, obj, columns, where, args);
				}
				db.setTransactionSuccessful();
				db.endTransaction();
				// 关闭数据库连接
				db.close();

				if (count > 0) {
					mContext.getContentResolver().notifyChange(
							getContentPresolverUri(mContext, clazz), null);
					List<String> pkArr = new ArrayList<String>();
					for (T object : objs) {
						pkArr.clear();
						for (ColumnAttribute attribute : helper
								.getTableColumn(object.getClass())) {
							if (attribute.primary) {
								try {
									pkArr.add(attribute.field.get(object)
											.toString());
								} catch (IllegalAccessException e) {
									e.printStackTrace();
								}
							}
						}
						// 通知单条更新
						mContext.getContentResolver().notifyChange(
								getContentPresolverUri(mContext, object.getClass(),
										pkArr), null);
					}
				}
			}
			return count;
		}
	}

	/**
	 * 更新或插入一条数据
	 *
	 * @param objs
	 *            数据源
	 * @param columns
	 *            需要更新数据项
	 * @param where
	 *            更新条件
	 * @param fieldNames
	 *            用于更新条件的属性名列表
	 * @return
	 */
	public <T> long insertOrUpdateByField(List<T> objs, String[] columns,
			String where, String[] fieldNames) {
		// Works like the list insertOrUpdate but binds per-object values: each name in fieldNames
		// is resolved to that object's field value, in order, as deleteListByField does. A null
		// fieldNames binds no arguments, so the where clause must then carry no placeholders. The
		// count is held as an int.
		synchronized (lock) {
			int count = 0;
			if (objs != null && !objs.isEmpty()) {
				Class<?> clazz = objs.get(0).getClass();
				// 获取可操作数据库
				SQLiteDatabase db = helper.getWritableDatabase(clazz);

				db.beginTransaction();

				List<String> list = new ArrayList<String>();
				List<ColumnAttribute> attrList = null;
				for (T obj : objs) {
					list.clear();
					if (attrList == null)
						attrList = helper.getTableColumn(clazz);
					if (fieldNames != null) {
						for (String arg : fieldNames) {
							for (ColumnAttribute attr : attrList) {
								if (arg.equals(attr.field.getName())) {
									try {
										list.add(String.valueOf(attr.field
												.get(obj)));
									} catch (IllegalAccessException e) {
										e.printStackTrace();
									}
									break;
								}
							}
						}
					}

					// count is the number of rows written.
					count += rowsWritten(db, obj, columns, where, list.toArray(new String[list.size()]));
				}
				db.setTransactionSuccessful();
				db.endTransaction();

				// 关闭数据库连接
				db.close();

				if (count > 0) {
					mContext.getContentResolver().notifyChange(
							getContentPresolverUri(mContext, clazz), null);
					List<String> pkArr = new ArrayList<String>();
					for (T object : objs) {
						pkArr.clear();
						for (ColumnAttribute attribute : helper
								.getTableColumn(object.getClass())) {
							if (attribute.primary) {
								try {
									pkArr.add(attribute.field.get(object)
											.toString());
								} catch (IllegalAccessException e) {
									e.printStackTrace();
								}
							}
						}
						// 通知单条更新
						mContext.getContentResolver()
								.notifyChange(getContentPresolverUri(mContext, object.getClass(), pkArr), null);

					}
				}
			}
			return count;
		}
	}

	/**
	 * Chooses the branch by running the where clause first: any matching row means update, while
	 * no row, or no cursor at all, means insert. It returns whatever the chosen path returns, so
	 * callers mix row counts with row IDs.
	 */
	private long insertOrUpdate(SQLiteDatabase db,Object obj, String[] columns,
			String where, String[] args) {
		long result;
		Cursor cursor = query(db, obj.getClass(), true, where, args, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// update
				result = update(db,obj, columns, where, args);
			} else {
				// insert
				result = insertModel(db,obj);
			}
			cursor.close();
		} else {
			// insert
			result = insertModel(db,obj);
		}
		return result;
	}

	/**
	 * Like insertOrUpdate, but returns the rows written: the update's row count, or 1 for an
	 * insert that succeeds.
	 */
	private long rowsWritten(SQLiteDatabase db, Object obj, String[] columns, String where,
			String[] args) {
		Cursor cursor = query(db, obj.getClass(), true, where, args, null);
		try {
			if (cursor != null && cursor.moveToFirst()) {
				return update(db, obj, columns, where, args);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		// Maps the insert row ID to a count: any ID other than -1 counts as one row written.
		return insertModel(db, obj) != -1 ? 1 : 0;
	}

	/**
	 * Returns the open cursor without closing anything; the caller must close both the cursor and,
	 * if it owns it, the connection.
	 */
	public Cursor query(SQLiteDatabase db,Class<?> clazz, boolean distinct,
                        String selection, String[] selectionArgs, String orderBy) {
		synchronized (lock) {
			Cursor cursor = db.query(distinct,
					DatabaseHelper.getTableName(clazz), null, selection,
					selectionArgs, null, null, orderBy,null);
			return cursor;
		}
	}

	/**
	 * Counts matching rows through the cursor's row count on the helper's default readable
	 * database rather than the per-class one. Any exception is swallowed and the method returns 0,
	 * so 0 can also mean the query failed.
	 */
	public int queryCount(Class<?> clazz, boolean distinct,
                          String selection, String[] selectionArgs, String orderBy) {
		synchronized (lock) {
			int count = 0;
			try {

				SQLiteDatabase db = helper.getReadableDatabase();
				Cursor cursor = db.query(distinct,
						DatabaseHelper.getTableName(clazz), null, selection,
						selectionArgs, null, null, orderBy,null);
				if (cursor != null) {
					count = cursor.getCount();
				}
				db.close();
				if (cursor != null)
					cursor.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return count;
		}
	}

	/**
	 * Sets only the attributes whose column name appears in columns, matched by column name, not
	 * field name. Because loadContentValues drops null values, a null field is left as it is
	 * rather than set to NULL. Returns 0 for a null object, an empty or null column list, or any
	 * exception.
	 */
	private long update(SQLiteDatabase db,Object obj, String[] columns, String where,
						String[] args) {
		long count = 0;
		try {
			if (obj != null && columns != null && columns.length > 0) {
				ContentValues values = new ContentValues();
				List<String> list = Arrays.asList(columns);
				Object value;
				for (ColumnAttribute attribute : helper.getTableColumn(obj
						.getClass())) {
					if (list.contains(attribute.name)) {
						value = attribute.field.get(obj);
						loadContentValues(values, attribute, value);
					}
				}
				String table = DatabaseHelper.getTableName(obj.getClass());
				count = db.update(table, values, where, args);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return count;
	}

	/**
	 * 更新对象
	 *
	 * @param obj
	 * @return
	 */
	public long updateByPrimaryKey(Object obj) {
		// Uses every primary-key attribute as the condition and every other attribute as a column
		// to set, then delegates to the public update, which takes the same lock again. Returns -1
		// when the class has no primary key.
		synchronized (lock) {
			StringBuilder sb = new StringBuilder();
			List<String> args = new ArrayList<String>();
			List<String> columns = new ArrayList<String>();
			for (ColumnAttribute attr : helper.getTableColumn(obj.getClass())) {
				if (attr.primary == true) {
					if (sb.length() > 0)
						sb.append(" and ");
					sb.append(attr.name).append("=?");
					try {
						args.add(attr.field.get(obj).toString());
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				} else {
					columns.add(attr.name);
				}
			}
			// 执行更新
			long count = -1;
			if (args.size() > 0) {
				count = this.update(obj, columns.toArray(new String[columns
						.size()]), sb.toString(), args.toArray(new String[args
						.size()]));
				// 通知更新
				mContext.getContentResolver().notifyChange(
						getContentPresolverUri(mContext, obj.getClass()), null);

				List<String> pkArr = new ArrayList<String>();
				for (ColumnAttribute attribute : helper.getTableColumn(obj
						.getClass())) {
					if (attribute.primary) {
						try {
							pkArr.add(attribute.field.get(obj).toString());
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						}
					}
				}
				// 通知单条更新
				mContext.getContentResolver().notifyChange(
						getContentPresolverUri(mContext, obj.getClass(), pkArr),
						null);

			}
			return count;
		}
	}


	/**
	 * 更新对象
	 *
	 * @param obj
	 *            类对象
	 * @param columns
	 *            需要更新的数据项
	 * @param where
	 *            更新条件
	 * @param args
	 *            更新条件参数
	 * @return
	 */
	public long update(Object obj, String[] columns, String where,
					   String[] args) {
		// Unlike the list versions, this notifies both URIs even when no row changed.
		synchronized (lock) {
			Class<?> clazz = obj.getClass();

			SQLiteDatabase db = helper.getWritableDatabase(clazz);

			long reslut = update(db,obj, columns, where, args);

			// 关闭数据库连接
			db.close();

			// 通知更新
			mContext.getContentResolver().notifyChange(
					getContentPresolverUri(mContext, clazz), null);
			List<String> pkArr = new ArrayList<String>();
			for (ColumnAttribute attribute : helper.getTableColumn(clazz)) {
				if (attribute.primary) {
					try {
						pkArr.add(attribute.field.get(obj).toString());
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				}
			}
			// 通知单条更新
			mContext.getContentResolver().notifyChange(
					getContentPresolverUri(mContext, clazz, pkArr), null);
			return reslut;
		}

	}

	/**
	 * Applies the same condition and arguments to each object in one transaction, summing the row
	 * counts, and notifies only when the total is above 0.
	 */
	public <T> long updateList(List<T> objs, String[] columns, String where,
			String[] args) {
		synchronized (lock) {
			
			long count = 0;
			if (objs != null && !objs.isEmpty()) {
				Class<?> clazz = objs.get(0).getClass();
				// 获取可操作数据库
				SQLiteDatabase db = helper.getWritableDatabase(clazz);

				db.beginTransaction();
				for (Object obj : objs) {
					count += update(db,obj, columns, where, args);
				}
				db.setTransactionSuccessful();
				db.endTransaction();
				// 关闭
				db.close();

				if (count > 0) {
					mContext.getContentResolver().notifyChange(
							getContentPresolverUri(mContext, clazz), null);
					List<String> pkArr = new ArrayList<String>();
					for (Object object : objs) {
						pkArr.clear();
						for (ColumnAttribute attribute : helper.getTableColumn(clazz)) {
							if (attribute.primary) {
								try {
									pkArr.add(attribute.field.get(object)
											.toString());
								} catch (IllegalAccessException e) {
									e.printStackTrace();
								}
							}
						}
						// 通知单条更新
						mContext.getContentResolver().notifyChange(
								getContentPresolverUri(mContext,
										clazz, pkArr), null);
					}
				}
			}
			return count;
		}
	}

	/**
	 * 批量更新对象，对象主要存在于list中
	 *
	 * @param objs
	 *            对象列表
	 * @param columns
	 *            需要更新的属性列表
	 * @param where
	 *            更新条件,常与field配合使用
	 * @param fieldNames
	 *            更新条件属性列表
	 * @return 成功更新的对象数量
	 */
	public <T> long updateListByField(List<T> objs, String[] columns,
			String where, String[] fieldNames) {
		// Resolves fieldNames to each object's field values, as the ByField delete does, then
		// updates the listed columns for that object. fieldNames must be non-null, since it is
		// iterated without a check. The count is the total rows updated, not the number of
		// objects.
		synchronized (lock) {
			
			long count = 0;
			if (objs != null && !objs.isEmpty()) {
				Class<?> clazz = objs.get(0).getClass();
				// 获取可操作数据库
				SQLiteDatabase db = helper.getWritableDatabase(clazz);

				db.beginTransaction();
				List<String> list = new ArrayList<String>();
				List<ColumnAttribute> attrList = null;
				for (Object obj : objs) {
					list.clear();
					if (attrList == null){
						attrList = helper.getTableColumn(obj.getClass());
					}

					for (String arg : fieldNames) {
						for (ColumnAttribute attr : attrList) {
							if (arg.equals(attr.field.getName())) {
								try {
									list.add(String.valueOf(attr.field.get(obj)));
								} catch (IllegalAccessException e) {
									e.printStackTrace();
								}
								break;
							}
						}
					}

					count += update(db,obj, columns, where, list.toArray(new String[list.size()]));
				}
				db.setTransactionSuccessful();
				db.endTransaction();
				
				// 关闭
				db.close();

				if (count > 0) {
					mContext.getContentResolver().notifyChange(
							getContentPresolverUri(mContext, clazz), null);
					List<String> pkArr = new ArrayList<String>();
					for (Object object : objs) {
						pkArr.clear();
						for (ColumnAttribute attribute : helper.getTableColumn(clazz)) {
							if (attribute.primary) {
								try {
									pkArr.add(attribute.field.get(object)
											.toString());
								} catch (IllegalAccessException e) {
									e.printStackTrace();
								}
							}
						}
						// 通知单条更新
						mContext.getContentResolver().notifyChange(
								getContentPresolverUri(mContext,
										clazz, pkArr), null);
					}
				}
				
			}
			return count;
		}
	}

	/**
	 * 执行sql语句
	 *
	 * @param sql
	 */
	public void executeSQL(String sql) {
		// Null or empty SQL is ignored; other statements run on the helper's default writable
		// database, and nothing is notified.
		synchronized (lock) {
			if (!TextUtils.isEmpty(sql)) {
				SQLiteDatabase db = helper.getWritableDatabase();
				db.execSQL(sql);
				db.close();
			}
		}
	}

	/**
	 * True when the query returns at least one row; the caller owns the connection, which stays
	 * open.
	 */
	public boolean isExistBySql(SQLiteDatabase db,String sql, String[] selectionArgs) {
		boolean isExist = false;
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		if (cursor != null && cursor.getCount() > 0) {
			isExist = true;
		}
		cursor.close();
		return isExist;
	}

	/**
	 * 更新系统媒体库数据到数据库
	 *
	 * @param systemMediaInfo
	 */
	public void insertOrUpdateSystemDB(
			List<MediaUtil.MusicInfo> systemMediaInfo, Handler handler,
			String unknowString) {
		// Merges entries from the system media list into the MusicInfo table in one transaction,
		// keyed by file path. Only entries whose duration exceeds 20000 are taken; an artist of
		// "<unknown>" is replaced by the given string, and the pinyin is derived from the name.
		// Existing paths update only album, pinyin and size, so names and artists already stored
		// are kept. No content notifications are sent.
		synchronized (lock) {
			SQLiteDatabase db = helper.getWritableDatabase();
			db.beginTransaction();
			int insert = 0,update = 0,currentCount = 0;
			for (MediaUtil.MusicInfo mediaInfo : systemMediaInfo) {
				if (mediaInfo.duration > 20000) {

					MusicInfo musicInfo = new MusicInfo();

					musicInfo.musicName = mediaInfo.name;
					musicInfo.album = mediaInfo.album;
					// Only the exact text "<unknown>" is replaced; any other artist value, null
					// included, is stored as given.
					musicInfo.artist = "<unknown>".equals(mediaInfo.artist) ? unknowString
							: mediaInfo.artist;
					musicInfo.path = mediaInfo.path;
					musicInfo.size = mediaInfo.size;
					musicInfo.pinyin = Pinyin4JUtil
							.converterToSpell(musicInfo.musicName);

					// 已存在的记录只更新专辑、拼音和大小
					String sql = "select id from MusicInfo where path=?";
					String[] args = new String[1];
					args[0] = musicInfo.path;
					if (this.isExistBySql(db, sql, args)) {
						// update
						String updateSql = "update MusicInfo set album=?,pinyin=?,size=? where path=?";
						String[] updateArgs = new String[4];
						updateArgs[0] = musicInfo.album;
						updateArgs[1] = musicInfo.pinyin;
						// Size is bound as text through concatenation, e.g. 4096 becomes "4096",
						// because execSQL takes its arguments here as strings.
						updateArgs[2] = musicInfo.size + "";
						updateArgs[3] = musicInfo.path;

						db.execSQL(updateSql, updateArgs);
						update++;
					} else {
						// insert
						String insertSql = "insert into MusicInfo(album,artist,pinyin,path,musicName,size) values(?,?,?,?,?,?)";
						String[] insertArgs = new String[6];
						insertArgs[0] = musicInfo.album;
						insertArgs[1] = musicInfo.artist;
						insertArgs[2] = musicInfo.pinyin;
						insertArgs[3] = musicInfo.path;
						insertArgs[4] = musicInfo.musicName;
						insertArgs[5] = musicInfo.size + "";
						db.execSQL(insertSql, insertArgs);
						insert++;
					}
					// The message code is the running count of entries processed so far, counting
					// only those above the duration limit, e.g. the third kept entry sends 3. With
					// no handler nothing is counted.
					if (handler != null) {
						currentCount++;
						handler.sendEmptyMessage(currentCount);
					}
				}
			}

			// All inserts and updates commit together here, so a failure before this point leaves
			// the table unchanged.
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
		}
	}
}
