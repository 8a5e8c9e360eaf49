/*
 * Writes network module messages to the Android log under one tag at debug, info or error level.
 * String.valueOf turns a null message into the text "null" instead of failing.
 */
package com.telmerex.net;

/**
 * 网络模块日志
 */
public class Log {
	private static final String TAG = "telmerex.net";

	public static void debug(String msg) {
		android.util.Log.d(TAG, String.valueOf(msg));
	}

	public static void info(String msg) {
		android.util.Log.i(TAG, String.valueOf(msg));
	}

	public static void error(String msg) {
		android.util.Log.e(TAG, String.valueOf(msg));
	}
}
