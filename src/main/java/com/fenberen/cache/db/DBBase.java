/*
 * Generic SQLite access for one table per subclass: the subclass supplies the table name, columns,
 * the WHERE clause that identifies an entity, and the conversions between rows and objects, and
 * this class runs query, save, insert, update and delete on top of them. The data methods that
 * take a pdb argument treat null as "open a connection here and close it afterwards", and a
 * non-null one as owned by the caller and left open. Most short forms pass tempDB (refreshEntity
 * passes null), so a caller can set one connection with setTempDB, run several calls on it and
 * close it with clearTempDB. A static lock serializes table setup and data access.
 */
package com.fenberen.cache.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public abstract class DBBase<T extends EntityBase> {
    public static final String TAG = "DBBase_Cache";
    public static final String DB_NAME = "cache";
    public static final int DB_VERSION = 1;

    public Context context;
    public DatabaseHelper databaseHelper;
    /**
     * Static, so one lock is shared by every instance of every subclass; the constructor's table
     * setup and each data method synchronize on it.
     */
    private static final Byte syncFlag = 0;

    /**
     * Connection used by the short-form methods; while it is null, each call opens and closes its
     * own.
     */
    private SQLiteDatabase tempDB = null;

    public DBBase(Context context) {
        this.context = context;
        // DB_NAME is the same for every subclass, so all subclasses share one database file and
        // differ only by table.
        databaseHelper = new DatabaseHelper(context, DB_NAME, this, null, DB_VERSION);

        synchronized (syncFlag) {
            databaseHelper.initTable();
        }
    }

    public void setTempDB(SQLiteDatabase db) {
        this.tempDB = db;
    }

    /**
     * Needed after setTempDB, because the pdb-taking methods never close a connection they were
     * given.
     */
    public void clearTempDB() {
        if (tempDB != null) {
            try {
                tempDB.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            tempDB = null;
        }
    }

    public void deleteTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + getTableName());
    }

    /**
     * Table that every statement in this class targets, including deleteTable.
     */
    public abstract String getTableName();

    public abstract int getTableVersion();

    public abstract void createTable(android.database.sqlite.SQLiteDatabase db);

    /**
     * Recreates the helper if the field was cleared, repeating initTable as the constructor does.
     */
    public SQLiteDatabase getWritableDatabase() {
        if (databaseHelper == null) {
            databaseHelper = new DatabaseHelper(context, DB_NAME, this, null, DB_VERSION);
            databaseHelper.initTable();
        }
        return databaseHelper.getWritableDatabase();
    }

    public SQLiteDatabase getReadableDatabase() {
        if (databaseHelper == null) {
            databaseHelper = new DatabaseHelper(context, DB_NAME, this, null, DB_VERSION);
            databaseHelper.initTable();
        }
        return databaseHelper.getReadableDatabase();
    }

    public boolean refreshEntity(T entity) {
        return refreshEntity(null, entity);
    }

    /**
     * Fills entity in place from the first row matching entityToSelection(entity) and returns true
     * only if such a row was found; further matches are ignored, and an exception is printed and
     * gives false.
     */
    public boolean refreshEntity(SQLiteDatabase pdb, T entity) {
        boolean isGet = false;
        SQLiteDatabase db = pdb;
        try {
            synchronized (syncFlag) {
                if (db == null) {
                    db = getReadableDatabase();
                }
                Cursor cursor = null;
                try {
                    cursor = db
                            .query(getTableName(), getColumns(), entityToSelection(entity), null, null, null, null);
                    if (cursor.moveToFirst()) {
                        cursorToEntity(cursor, entity);
                        isGet = true;
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    // Only a connection opened here is closed; insert relies on this to keep using
                    // its own db after refreshing.
                    if (pdb == null) {
                        db.close();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isGet;
    }

    public T getEntity(String property, Object propertyValue) {
        return getEntity(tempDB, property, propertyValue);
    }

    /**
     * Returns the first row where property equals propertyValue: a String is quoted with
     * sqlEscapeString, so "a'b" becomes property='a''b', while Integer, Long, Float and Double are
     * appended as written, such as id=7. It logs and returns null when no row matches, and returns
     * null when property is null.
     */
    public T getEntity(SQLiteDatabase pdb, String property, Object propertyValue) {
        T e = null;
        if (property != null) {
            String selection = null;
            if (propertyValue instanceof java.lang.String) {
                selection = property + "=" + DatabaseUtils.sqlEscapeString((String) propertyValue);
            } else if (propertyValue instanceof java.lang.Integer || propertyValue instanceof java.lang.Long
                    || propertyValue instanceof java.lang.Float || propertyValue instanceof java.lang.Double) {
                selection = property + "=" + propertyValue;
            }
            List<T> list = query(pdb, selection, null);
            if (list.size() > 0) {
                e = list.get(0);
            } else {
                android.util.Log.i(TAG, "there is't a module, property:" + property + " value:" + propertyValue);
            }
        }
        return e;
    }

    public List<T> query(String selection, String orderBy) {
        return query(tempDB, selection, orderBy);
    }

    /**
     * Returns one new entity per row, ordered by orderBy; on an exception it prints it and returns
     * the rows read before it, possibly none.
     */
    public List<T> query(SQLiteDatabase pdb, String selection, String orderBy) {
        synchronized (syncFlag) {
            List<T> entityList = new ArrayList<T>();
            SQLiteDatabase db = pdb;
            Cursor cursor = null;
            try {
                if (db == null) {
                    db = getReadableDatabase();
                }

                cursor = db.query(getTableName(), getColumns(), selection, null, null, null, orderBy);
                while (cursor.moveToNext()) {
                    T newEntity = null;
                    // Passing null makes cursorToEntity build a fresh object, so each list element
                    // is a distinct entity.
                    newEntity = cursorToEntity(cursor, newEntity);
                    entityList.add(newEntity);
                }
                cursor.close();
                if (pdb == null) {
                    db.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (cursor != null) {
                    cursor.close();
                }
                if (pdb == null && db != null) {
                    db.close();
                }
            }
            return entityList;
        }
    }

    public boolean save(T entity) {
        return save(tempDB, entity);
    }

    /**
     * Upsert: counts the rows matching entityToSelection(bean), then updates them if there are any
     * and inserts otherwise. The same connection is handed to update or insert, so they leave it
     * open, and it is closed here only if it was opened here.
     */
    public boolean save(SQLiteDatabase pdb, T bean) {
        boolean isSuccess = false;
        if (bean == null) {
            android.util.Log.e(TAG, "this entity is null,so can not save the entity");
        } else {
            SQLiteDatabase db = pdb;
            try {
                int count = 0;
                synchronized (syncFlag) {
                    if (db == null) {
                        db = getReadableDatabase();
                    }
                    Cursor cursor = db.query(getTableName(), getColumns(), entityToSelection(bean), null, null, null,
                            null);
                    count = cursor.getCount();
                    cursor.close();
                }
                if (count > 0) {
                    android.util.Log.d(TAG, "entity has exited,so will use update method as save process");
                    isSuccess = update(db, bean);
                } else {
                    android.util.Log.d(TAG, "entity hasn't exited,so will use insert method as save process");
                    isSuccess = insert(db, bean);
                }
                if (pdb == null) {
                    db.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (pdb == null && db != null) {
                    db.close();
                }
            }
        }
        return isSuccess;
    }

    public boolean insert(T entity) {
        return insert(tempDB, entity);
    }

    /**
     * After inserting, the row is read back on the same connection through refreshEntity, which
     * sets entity.id. Success means a positive id was read: an entity keyed by cacheKey with id -1
     * is found again by its key and gets its new row id, say 12. Java monitors are reentrant, so
     * refreshEntity can take the lock this method already holds.
     */
    public boolean insert(SQLiteDatabase pdb, T entity) {
        synchronized (syncFlag) {
            boolean isSuccess = false;
            if (entity == null) {
                android.util.Log.e(TAG, "this entity is null,so can not insert the entity");
            } else {
                SQLiteDatabase db = pdb;
                if (db == null) {
                    db = getWritableDatabase();
                }
                try {
                    db.insert(getTableName(), null, entityToContentValues(entity));
                    refreshEntity(db, entity);

                    isSuccess = (entity.id > 0);
                    if (pdb == null) {
                        db.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return isSuccess;
        }
    }

    public boolean update(T entity) {
        return update(tempDB, entity);
    }

    /**
     * Returns true when at least one row matched entityToSelection(entity); an exception makes it
     * return false straight from the catch.
     */
    public boolean update(SQLiteDatabase pdb, T entity) {
        boolean isSaved = false;
        synchronized (syncFlag) {
            if (entity == null) {
                android.util.Log.e(TAG, "this entity is null,so can not update the entity");
            } else {
                SQLiteDatabase db = pdb;
                if (db == null) {
                    db = getWritableDatabase();
                }
                int update_isSaved = 0;
                try {
                    update_isSaved = db.update(getTableName(), entityToContentValues(entity),
                            entityToSelection(entity), null);
                    if (pdb == null) {
                        db.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (pdb == null) {
                        db.close();
                    }
                    return isSaved;
                }
                isSaved = (update_isSaved > 0);
            }
            return isSaved;
        }
    }

    public boolean delete(int id) {
        return delete(tempDB, id);
    }

    /**
     * Ids of 0 or below count as unsaved and give false without opening a database.
     */
    public boolean delete(SQLiteDatabase pdb, int id) {
        boolean isDeleted = false;
        synchronized (syncFlag) {
            if (id > 0) {
                int isDelete = 0;
                SQLiteDatabase db = pdb;
                try {
                    if (db == null) {
                        db = getWritableDatabase();
                    }
                    isDelete = db.delete(getTableName(), "id=" + id, null);
                    if (pdb == null) {
                        db.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                isDeleted = (isDelete > 0);
            }
            return isDeleted;
        }
    }

    public void clear() {
        clear(tempDB);
    }

    /**
     * Removes every row of this table but keeps the table, unlike deleteTable.
     */
    public void clear(SQLiteDatabase pdb) {
        synchronized (syncFlag) {
            SQLiteDatabase db = pdb;
            try {
                if (db == null) {
                    db = getWritableDatabase();
                }
                db.delete(getTableName(), null, null);
                if (pdb == null) {
                    db.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean delete(T entity) {
        return delete(tempDB, entity);
    }

    /**
     * Deletes every row matching entityToSelection(entity); returns false when none matched or an
     * exception was printed.
     */
    public boolean delete(SQLiteDatabase pdb, T entity) {
        synchronized (syncFlag) {
            int isDelete = 0;
            SQLiteDatabase db = pdb;
            try {
                if (db == null) {
                    db = getWritableDatabase();
                }
                isDelete = db.delete(getTableName(), entityToSelection(entity), null);
                if (pdb == null) {
                    db.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return (isDelete > 0);
        }
    }

    /**
     * If entity is null, a new entity must be created; the filled entity is returned.
     */
    public abstract T cursorToEntity(Cursor cursor, T entity);

    /**
     * Row values used by both insert and update.
     */
    public abstract ContentValues entityToContentValues(T entity);

    /**
     * Projection passed to each query.
     */
    public abstract String[] getColumns();

    /**
     * WHERE clause that identifies an entity's row; refreshEntity, save, update and delete(entity)
     * all use it, so it decides what counts as the same record.
     */
    public abstract String entityToSelection(T entity);
}
