/*
 * Single shared accessor for the app's private SharedPreferences file "IMusic_Client", plus the
 * preference key names and a few defaults. getInstance creates the one instance lazily and stores
 * the given context in a static field. Every getter and setter reopens the preferences through
 * that stored context. Getters fall back to fixed defaults (true, 0 or an empty string), and
 * setters commit synchronously and return the commit result. A static map of bitmaps is also kept
 * here for shared access.
 */
package com.telmerex.imusic.controller.diy.db;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class AppInfo 
{
	
	
	/**扫描图片的大小**/
	public static  String SCANSIZE="3";
	public final static  String DEFAULTSIZE="0";
	/**
	 * 10*1000 milliseconds, that is 10 seconds.
	 */
	public static final  int DEFAULTTIME=10*1000;/**显示广告image的时间**/
	public final static String EXIT_POSITION="exit_position";
	/**背光灯是否常亮**/
	public static final String BACK_LIGHTON="back_lighton";
	/**开机是否自动播放**/
	public static final String BOOT_PLAY="boot_play";
	/**站点广告第一张图的显示时长**/
	public static final String FAMILY_AD_TIMES="frame_ad_times";
	public static final int DEFAUL_FAMILY_AD_TIMES=3;
	/***上一次开机的时长*/
	public static final String LAST_BOOT_TIME="last_boot_time";
	public final static String AUTO_DOWNLRC="auto_downlrc";
	public final static String AUTO_DOWNPICTURE="auto_downpicture";
	/**线控功能是否打开**/
	public final static String LINE_CONTROLL="line_controll";
	/**震动开关**/
	public final static String VIBRATOR="vibrator";
	/**耳机模式**/
	public final static String UTIL_HEAD="util_head";
	/**手动设置的夜间模式*/
	public final static String SET_NIGHT_MODE="back_night_mode";
	/**夜间模式是否存在*/
	public final static String SAVE_NIGHT_MODE="save_night_mode";
	
	public static Map<Integer, Bitmap> map_home_ad_imgs=new HashMap<Integer, Bitmap>();
	private static final String SP_NAME = "IMusic_Client";
	private static Context context;
	private static AppInfo appInfo;
	
	
	
	
	/**
	 * The check is not synchronized. Only the context from the first call is kept, and contexts
	 * passed in later calls are ignored.
	 */
	public static AppInfo getInstance(Context context)
	{
		if(appInfo==null)
			appInfo=new AppInfo(context);
		return appInfo;
	}
	
	
	private AppInfo(Context context)
	{
		AppInfo.context=context;
	}
	
	public boolean getBoolean(String name)
	{
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, 
				Activity.MODE_PRIVATE);
		// A missing key reads as true. Use the two-argument overload when the default should be
		// false.
		return sp.getBoolean(name, true);
	}
	

	public boolean getBoolean(String name,boolean defuclt)
	{
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, 
				Activity.MODE_PRIVATE);
		return sp.getBoolean(name, defuclt);
	}
	/**
	 * 根据键值取整数
	 * @param name
	 * @return
	 */
	public int getInt(String name)
	{
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, 
				Activity.MODE_PRIVATE);
		// A missing key reads as 0.
		return sp.getInt(name, 0);
	}
	public long getLong(String name)
	{
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, 
				Activity.MODE_PRIVATE);
		return sp.getLong(name, 0);
	}
	/**
	 * 根据键值取字符串
	 * @param name
	 * @return
	 */
	public String getString(String name)
	{
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, 
				Activity.MODE_PRIVATE);
		// A missing key reads as an empty string.
		return sp.getString(name, "");
	}

	public boolean setBoolean(String keyName,boolean lastLoginDate){
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean(keyName, lastLoginDate);
		// commit writes to disk before returning and returns false if the write fails. The same
		// holds for the other setters.
		return edit.commit();	
	}
	
	
	/**
	 * 设置 Int
	 * @param keyName
	 * @param value
	 * @return
	 */
	public boolean setInt(String keyName,int value){
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt(keyName, value);
		return edit.commit();	
	}
	
	public boolean setLong(String keyName,long value){
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putLong(keyName, value);
		return edit.commit();	
	}
	/**
	 * 根据键值，设置字符串
	 * @param keyName
	 * @param lastLoginDate
	 * @return
	 */
	public boolean setString(String keyName,String lastLoginDate){
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(keyName, lastLoginDate);
		return edit.commit();
		
	}
}
