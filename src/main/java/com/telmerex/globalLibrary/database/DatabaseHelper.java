/*
 * Maps model classes to SQLite tables by reflection. getTableColumn scans a class and its
 * superclasses once and caches the columns, and createTable turns them into a CREATE TABLE IF NOT
 * EXISTS statement. The class-aware getReadableDatabase and getWritableDatabase overloads call
 * ensureTable, so a table exists before its first use. The column cache is static and shared by
 * all helper instances, while each instance keeps its own set of created tables. Only MusicInfo is
 * created in onCreate, and an existing table keeps its columns because IF NOT EXISTS leaves it
 * unchanged.
 */
package com.telmerex.globalLibrary.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telmerex.model.MusicInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * DefaultDAO用的数据库：每个模型类一张表，表名为类的简单名，列为类的实例属性（属性名即列名）。
 * 名为id的整数属性是自增主键；没有id属性的类，表里仍有id自增主键列。表在第一次取用时建立。
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final int DB_VERSION = 1;

    /**
     * Guarded by synchronizing on the map itself inside getTableColumn.
     */
    private static final Map<Class<?>, List<ColumnAttribute>> columnCache = new HashMap<Class<?>, List<ColumnAttribute>>();
    /**
     * A synchronized set, so concurrent ensureTable calls can read it and add to it.
     */
    private final Set<String> createdTables = Collections.synchronizedSet(new HashSet<String>());

    public DatabaseHelper(Context context) {
        // Passes a null cursor factory, so default cursors are used; with DB_VERSION at 1,
        // onUpgrade is not called.
        super(context, getDbName(context), null, DB_VERSION);
    }

    /**
     * 库名，也用作数据变化通知地址的authority
     */
    public static String getDbName(Context context) {
        // For a package named x.y, the database name is x.y.db.
        return context.getPackageName() + ".db";
    }

    public static String getTableName(Class<?> clazz) {
        // Uses the simple name without the package, so same-named classes in different packages
        // map to the same table.
        return clazz.getSimpleName();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 本地音乐表由DefaultDAO.insertOrUpdateSystemDB直接用SQL读写，库建立时就要有
        createTable(db, MusicInfo.class);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public SQLiteDatabase getReadableDatabase(Class<?> clazz) {
        SQLiteDatabase db = getReadableDatabase();
        ensureTable(db, clazz);
        return db;
    }

    public SQLiteDatabase getWritableDatabase(Class<?> clazz) {
        SQLiteDatabase db = getWritableDatabase();
        ensureTable(db, clazz);
        return db;
    }

    private void ensureTable(SQLiteDatabase db, Class<?> clazz) {
        // A read-only database cannot run CREATE, so the table is left for a later writable open.
        // If two threads race here, both may issue the CREATE, which IF NOT EXISTS tolerates.
        if (!createdTables.contains(getTableName(clazz)) && !db.isReadOnly()) {
            createTable(db, clazz);
        }
    }

    private void createTable(SQLiteDatabase db, Class<?> clazz) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(getTableName(clazz)).append("(");
        boolean hasPrimary = false;
        boolean hasId = false;
        List<String> defs = new ArrayList<String>();
        for (ColumnAttribute attr : getTableColumn(clazz)) {
            String def = attr.name + " " + sqlType(attr.field.getType());
            if (attr.primary) {
                def += attr.autoincrement ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY";
                hasPrimary = true;
            }
            defs.add(def);
            // Any column named id, in any letter case, stops the extra id column from being added,
            // even when it is not a key: a String field id gives "id TEXT" and no primary key.
            hasId |= "id".equalsIgnoreCase(attr.name);
        }
        if (!hasPrimary && !hasId) {
            // Inserted first so the generated key leads the table: a class with a String name and
            // an int size yields T(id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,size INTEGER).
            defs.add(0, "id INTEGER PRIMARY KEY AUTOINCREMENT");
        }
        for (int i = 0; i < defs.size(); i++) {
            sql.append(i > 0 ? "," : "").append(defs.get(i));
        }
        db.execSQL(sql.append(")").toString());
        // Recorded only after execSQL succeeds; if execSQL throws, the name is left out and the
        // next open tries again.
        createdTables.add(getTableName(clazz));
    }

    private static String sqlType(Class<?> type) {
        // char maps to TEXT, while boolean, int, long and both date types fall through to INTEGER.
        if (type == String.class || type == char.class) {
            return "TEXT";
        } else if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            return "REAL";
        }
        return "INTEGER";
    }

    /**
     * 模型类（含父类）中可存取的实例属性：String、char、boolean、int、long、float、double（及其包装类）和日期
     */
    public List<ColumnAttribute> getTableColumn(Class<?> clazz) {
        synchronized (columnCache) {
            List<ColumnAttribute> list = columnCache.get(clazz);
            if (list != null) {
                return list;
            }
            list = new ArrayList<ColumnAttribute>();
            // Walks from the class up to, but not including, Object, listing subclass fields
            // before inherited ones.
            for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int mod = field.getModifiers();
                    // Skips static, transient and synthetic fields, such as an inner class's
                    // reference to its outer instance, and any field whose type isSupported
                    // rejects.
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                            || !isSupported(field.getType())) {
                        continue;
                    }
                    // Lets later reflective reads and writes reach private fields.
                    field.setAccessible(true);
                    ColumnAttribute attr = new ColumnAttribute();
                    attr.name = field.getName();
                    attr.field = field;
                    Class<?> t = field.getType();
                    // Only a field named exactly id, with an int, long or wrapper type, becomes
                    // the autoincrement key; a field named ID, or a String id, stays a plain
                    // column.
                    attr.primary = "id".equals(attr.name)
                            && (t == int.class || t == Integer.class || t == long.class || t == Long.class);
                    attr.autoincrement = attr.primary;
                    list.add(attr);
                }
            }
            // A class with no supported fields caches an empty list, and createTable then emits
            // only the id column.
            columnCache.put(clazz, list);
            return list;
        }
    }

    private static boolean isSupported(Class<?> t) {
        return t == String.class || t == char.class || t == boolean.class || t == Boolean.class
                || t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == float.class || t == Float.class || t == double.class || t == Double.class
                || t == Date.class || t == java.sql.Date.class;
    }
}
