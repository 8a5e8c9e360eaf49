/*
 * Base for stored entities; id stays -1 until its row is read.
 */
package com.fenberen.cache.db;

/**
 * 所有实体类的父类
 */
public class EntityBase {
	public int id = -1;
}
