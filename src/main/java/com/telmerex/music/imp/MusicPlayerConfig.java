/*
 * Holds player settings in one static string map shared by all players. initConfig fills it once:
 * defaults first, then the classpath properties file, then the assets file, then a file at the
 * external storage root, with each later source overwriting the same keys. Typed getters parse the
 * string on every read and return 0 when the value is missing or does not match. setConfig and
 * isDownloadPlay change values at runtime.
 */
package com.telmerex.music.imp;

import android.content.Context;
import android.os.Environment;

import com.fenberen.ishang.util.FileUtils;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * 播放配置器
 */
public final class MusicPlayerConfig {
	
	private static final Map<String, String> configMap = new HashMap<String, String>();
	
	/**
	 * FLOAT accepts unsigned decimals such as "0.8", ".5" or "5"; signs and exponents fail, so
	 * "-1" reads as 0. INTEGER accepts only unsigned digit strings.
	 */
	private static final Pattern FLOAT = Pattern.compile("^\\d*\\.?\\d+$");
	private static final Pattern INTEGER = Pattern.compile("^\\d+$");
	
	private MusicPlayerConfig() {}
	
	public static Float getFloat(String configFieldName) {
		Float result = 0f;
		String value = configMap.get(configFieldName);
		if(isFloat(value)) {
			result = Float.valueOf(value);
		}
		return result;
	}
	
	private static boolean isFloat(String value) {
		return value != null && FLOAT.matcher(value).find();
	}
	
	/**
	 * A digit string beyond int range passes INTEGER, and Integer.valueOf then throws
	 * NumberFormatException.
	 */
	public static Integer getInteger(String configFieldName) {
		Integer result = 0;
		String value = configMap.get(configFieldName);
		if(isInteger(value)) {
			result = Integer.valueOf(value);
		}
		return result;
	}
	
	private static boolean isInteger(String value) {
		return value != null && INTEGER.matcher(value).find();
	}
	
	public static Long getLong(String configFieldName) {
		Long result = 0L;
		String value = configMap.get(configFieldName);
		if(isInteger(value)) {
			result = Long.valueOf(value);
		}
		return result;
	}
	
	public static String getString(String configFieldName) {
		return configMap.get(configFieldName);
	}
	
	public static void initConfig(Context context) {
		try {
			// Defaults always add entries, so later calls do nothing. Any setConfig made before
			// the first initConfig keeps the files from being loaded at all.
			boolean empty = configMap.isEmpty();
			if (empty) {
				initDefaultVal();
				//读取包内配置文件
				InputStream inStream = MusicPlayerConfig.class.getClassLoader().getResourceAsStream("com/telmerex/music/imp/player.properties");
				readProperties(inStream);
				
				//读取assets文件夹下配置文件
				String[] list = context.getAssets().list("");
				// The asset is opened only if it is listed in the root of assets, so a missing
				// file raises no IOException.
				if(Arrays.asList(list).contains("player.properties")){
					inStream = context.getAssets().open("player.properties");
					readProperties(inStream);
				}
				
				//如果是sd卡, 读取sdcard目录的配置文件，优先级最高
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					String rootFile = Environment.getExternalStorageDirectory().getPath();
					rootFile = rootFile + (rootFile.endsWith("/") ? "player.properties" : 
						"/player.properties");
					File file = new File(rootFile);
					if(file.exists()) {
						inStream = new FileInputStream(file);
						readProperties(inStream);
					}
				}
				// readProperties already closes each stream it gets; this closes the last one
				// again.
				if(inStream != null){
					inStream.close();
				}	
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 初始化默认值
	 */
	private static void initDefaultVal() {
		// "download" makes network URLs download-to-play, and "computingTime" enables header-based
		// durations in MusicPlayer.getDuration.
		configMap.put("onlinemusic", "download");
		configMap.put("onlineCacheFile", "RAM");
		configMap.put("bufferSize", "5");
		configMap.put("bufferKB", "50");
		configMap.put("meantime", "1000");
		configMap.put("readSize", "2048");
		configMap.put("maxPlay", "0.8");
		configMap.put("morePlayer", "true");
		//是否计算音频时长
		configMap.put("computingTime", "true");
	}
	
	/**
	 * 读取配置文件到map
	 * @param inputStream
	 */
	private static void readProperties(InputStream inputStream ) {
		if (inputStream != null) {
			Properties properties = new Properties();
			try {
				// 加载inputStream属性列表
				properties.load(inputStream);
				Enumeration<?> propertyNames = properties.propertyNames();
				while (propertyNames.hasMoreElements()) {
					String propertyName = (String) propertyNames.nextElement();
					String propertyValue = properties.getProperty(propertyName);
					// Keys already in the map are overwritten, which gives later sources priority.
					configMap.put(propertyName, propertyValue);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				FileUtils.close(inputStream);
			}
		}
	}
	
	public static void isDownloadPlay(boolean isDownload) {
		// Any value other than "download" turns off download-to-play in MusicPlayer.
		configMap.put("onlinemusic", isDownload ? "download" : "online");
	}
	
	public static void setConfig(String field, String value) {
		configMap.put(field, value);
	}
	
	
}
