/*
 * Keeps one static cache of local music entries filled by DIYMusicScanHelper.getSystemMediaInfo.
 * The synchronized overload scans on the calling thread whenever the cache is empty and returns a
 * copy. The three-argument overload either scans at once or starts a background scan that reports
 * back through a Handler, and it returns the shared list itself.
 */
package com.telmerex.imusic.controller.diy.tools;

import android.content.Context;
import android.os.Handler;

import com.telmerex.net.imusic.element.DiyLocalMusic;

import java.util.ArrayList;
import java.util.List;

/**
 * 专门获取系统音乐信息的管理类
 * 
 */
public class DiyMusicInfoManager {
	/**
	 * Replaced, never appended to, by each successful scan; it starts empty, so the first lookup
	 * triggers a scan.
	 */
	private static List<DiyLocalMusic> localMusicList = new ArrayList<DiyLocalMusic>();

	/**
	 * Synchronized on the class, so callers of this overload never scan at the same time, and they
	 * get a copy they may change freely.
	 */
	public static synchronized List<DiyLocalMusic> getAllMusicInfo(
			final Context context) {

		// A scan that finds nothing leaves the cache empty, so every later call scans again.
		if (localMusicList == null || localMusicList.size() == 0) {
			getMusicInfoFromSystemDB(context);
		}
		List<DiyLocalMusic> list = new ArrayList<DiyLocalMusic>();
		if (localMusicList != null) {
			list.addAll(localMusicList);
		}

		return list;
	}

	/**
	 * 获取音乐信息
	 * @param context
	 * @param isFisrtGet  是否第一次获取还是后面再获取
	 * @param handler
	 * @return
	 */
	public static ArrayList<DiyLocalMusic> getAllMusicInfo(
			final Context context, boolean isFisrtGet,final Handler handler) {
		if(context==null)return null;
		ArrayList<DiyLocalMusic> list=null;
		if(isFisrtGet)
		{
			// Scans synchronously on the caller's thread even when the cache is already filled.
			getMusicInfoFromSystemDB(context);
			 list = (ArrayList<DiyLocalMusic>)localMusicList;
		}
		else
		{
			//分到工作线程中获取
			if (localMusicList == null || localMusicList.size() == 0) {
				new Thread(){
					@Override
					public void run() {
						if(localMusicList==null||localMusicList.size()==0)
						{
							 getMusicInfoFromSystemDB(context);
						}
						// 扫描到音乐后通知调用者（what为0）再取一次；没扫到就不通知，免得反复扫描
						if (handler != null && localMusicList != null && localMusicList.size() > 0) {
							handler.sendEmptyMessage(0);
						}
					}
				}.start();
				
			}
			// Returned at once, and may still be empty while the background scan runs.
			list =  (ArrayList<DiyLocalMusic>)localMusicList;
		}
		
		return list;
	}

	private static void getMusicInfoFromSystemDB(Context context,
			final Handler handler) {
		final Context c = context;
		new Thread() {
			public void run() {
				getMusicInfoFromSystemDB(c);
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	private static void getMusicInfoFromSystemDB(Context context) {
		List<DiyLocalMusic> localMusi = DIYMusicScanHelper.getSystemMediaInfo(
				context, null, null, null);
		// A null scan result keeps the previous cache rather than clearing it.
		if (localMusi != null) {
			localMusicList = localMusi;
		}
	}
}
