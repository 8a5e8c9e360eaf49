/*
 * Keeps string values under a cache key in the SQLite table run by CacheDao, and reports the size
 * of two file cache directories on external storage and empties them. Each database call builds a
 * new CacheDao from the given Context, so no connection is held between calls. A value written by
 * cache is read back by getCahce with the same key.
 */
package com.fenberen.cache;

import android.content.Context;
import android.os.Environment;

import com.telmerex.imusic.controller.diy.utils.FileUtil;
import com.fenberen.cache.db.dao.CacheDao;
import com.fenberen.cache.db.entity.CacheEntity;
import com.fenberen.ishang.util.FileUtils;

import java.io.File;

public class CacheManager {
	/**
	 * sd卡位置
	 */
	private static final String SD = Environment.getExternalStorageDirectory()
			.getAbsolutePath();
	/**
	 * 缓存路径
	 */
	private static final String cache = SD + "/ishang/cache/";
	/**
	 * 音乐缓存路径
	 */
	private static final String musicCache = SD + "/Android/data/com.fenberen.ishang/cache/";

	/**
	 * 获得一个缓存，没有缓存返回null
	 */
	public static CacheEntity getCahce(Context context, String cacheKey) {
		// Only the key is set, so CacheDao selects by cacheKey and refreshEntity fills the other
		// fields in place; an empty or null key gives the selection id=-1, which finds no row, so
		// null is returned.
		CacheEntity cache = new CacheEntity();
		cache.cacheKey = cacheKey;
		CacheDao cacheDao = new CacheDao(context);
		boolean isSuccessed = cacheDao.refreshEntity(cache);
		if (!isSuccessed) {
			cache = null;
		}
		return cache;
	}

	/**
	 * 存一个缓存，不校验
	 */
	public static int cache(Context context, String cacheKey, String cacheValue) {
		// Size 0 makes the full overload fall back to the value's length.
		return cache(context, cacheKey, cacheValue, 0, null, 0);
	}

	public static int cache(Context context, String cacheKey,
			String cacheValue, long cacheValueSize) {
		return cache(context, cacheKey, cacheValue, cacheValueSize, null, 0);
	}

	/**
	 * 存一个缓存；cacheValueSize为0时取cacheValue的长度
	 */
	public static int cache(Context context, String cacheKey,
			String cacheValue, long cacheValueSize, String cacheVerifyCheck,
			long deadline) {
		CacheEntity cache = new CacheEntity();
		cache.cacheKey = cacheKey;
		cache.cacheValue = cacheValue;
		// A size of 0 means unknown: "abc" with size 0 is stored as 3 and a null value as 0, while
		// any nonzero size is kept as given.
		cache.cacheValueSize = cacheValueSize == 0 ? (cacheValue == null ? 0
				: cacheValue.length()) : cacheValueSize;
		cache.cacheVerifyCheck = cacheVerifyCheck;
		cache.cacheTime = System.currentTimeMillis();
		cache.deadline = deadline;

		CacheDao cacheDao = new CacheDao(context);
		// save updates the row whose cacheKey matches or inserts one, so saving a key again
		// overwrites it; the result maps to 0 on success and -1 on failure.
		boolean isSuccessed = cacheDao.save(cache);

		return isSuccessed ? 0 : -1;
	}
	/**
	 * 获取缓存文件的大小
	 */
	public static String fileCacheSize(){
		File f = new File(cache);
		long size = FileUtils.getFileSize(f);
		File musicF = new File(musicCache);
		long musicSize = FileUtil.getFileSize(musicF);
		// Both directory sizes are added before formatting, so the string covers both caches.
		size+=musicSize;
		return FileUtils.getFileSizeString(size);
	}
	/**
	 * 清除文件缓存
	 */
	public static void clearFileCache(){
		// Deletion runs on a new thread, so this returns at once, and a size read right after may
		// still count files.
		new Thread(){
			public void run() {
				super.run();
				File f = new File(cache);
				if (f.isDirectory()) {
					del(f);
				}
				File musicF = new File(musicCache);
				if (musicF.isDirectory()) {
					del(musicF);
				}
			};
		}.start();
		
	}
	/**
	 *删除指定文件夹下所有文件
	 */
    private static void del(File f) {
       	try {       
    			File[] list = f.listFiles(); 
    			// Files are deleted and subdirectories are recursed into, but no directory itself
    			// is removed, so the folder tree stays.
    			for (File fi : list) { 
        			if (fi.isFile()) { 
            			fi.delete(); 
        			} else if (fi.isDirectory()) { 
            				del(fi); 
        			} 
    			} 
    	   }  catch (Exception e) { 
    	   e.printStackTrace();
    	   } 
    }
}
