/*
 * Contract for reading and writing string cache entries by key, with setStringCache reporting
 * success.
 */
package com.telmerex.net;

import android.content.Context;

/**
 * 数据缓存管理接口
 */
public interface ICacheManager {
	String getStringCache(Context context, String key);

	boolean setStringCache(Context context, String key, String value);
}
