/*
 * Holds one cache record as public fields on the entity base type: a string key, a string value,
 * and Long fields for times, usage counts, value size and a check code.
 */
package com.fenberen.cache.db.entity;

import com.fenberen.cache.db.EntityBase;

public class CacheEntity extends EntityBase {
	/**
	 * 主键属性
	 */
	public String cacheKey;
	
	public Long cacheTime;
	/**
	 * 默认过期时间
	 */
	public Long deadline;
	/**
	 * 末次使用时间 
	 */
	public Long lastUsedTime;
	/**
	 * 累计使用次数
	 */
	public Long totalUsedTimes;
	/**
	 * 值字段 统统存为STRING类型
	 */
	public String cacheValue;
	/**
	 * 值字段大小
	 */
	public Long cacheValueSize;
	/**
	 * 值字段的校验码
	 */
	public String cacheVerifyCheck;
}
