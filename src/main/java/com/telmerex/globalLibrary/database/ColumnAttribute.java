/*
 * Column metadata filled by DatabaseHelper.getTableColumn: the name, the reflected field, and the
 * primary-key and autoincrement flags.
 */
package com.telmerex.globalLibrary.database;

import java.lang.reflect.Field;

/**
 * 模型类的一个属性对应的数据库列
 */
public class ColumnAttribute {
    /**
     * 列名，即属性名
     */
    public String name;
    public Field field;
    public boolean primary;
    public boolean autoincrement;
}
