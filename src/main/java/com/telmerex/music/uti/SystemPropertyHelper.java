/*
 * Reads an Android system property by calling SystemProperties.get(key, default) through
 * reflection, returning defaultValue when any exception occurs, such as a missing class or method.
 */
package com.telmerex.music.uti;

import java.lang.reflect.Method;

/**
 * 读取系统属性（android.os.SystemProperties不对应用公开，通过反射调用）
 */
public class SystemPropertyHelper {

	/**
	 * 属性不存在或读取失败时返回defaultValue
	 */
	public static String getSystemProperty(String key, String defaultValue) {
		try {
			Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
			return (String) get.invoke(null, key, defaultValue);
		} catch (Exception e) {
			return defaultValue;
		}
	}
}
