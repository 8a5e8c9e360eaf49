/*
 * Static wrappers around android.util.Log that tag every message "IMUSIC"; only debug output is
 * switched by TRACE.
 */
package com.telmerex.imusic.controller.diy.tools;

import android.util.Log;

import java.util.Calendar;

public class Tracer {
	
	/**
	 * Public and mutable, so any code can silence debug() at run time; the other levels ignore it.
	 */
	public static boolean TRACE = true;
	
	private static final String tag = "IMUSIC";

	public static final void trace(String msg) {
		Calendar calendar = Calendar.getInstance();

		Log.i(tag, msg);

		// HOUR is the 12-hour field, so 3 PM logs as 3, not 15.
		Log.i(tag, Integer.toString(calendar.get(Calendar.HOUR)) + ":" + 
				Integer.toString(calendar.get(Calendar.MINUTE)) + ":" + 
				Integer.toString(calendar.get(Calendar.SECOND)) + ":" + 
				Integer.toString(calendar.get(Calendar.MILLISECOND)));

		// Shifting by 10 divides bytes by 1024, so 2,097,152 free bytes logs as 2048k.
		Log.i(tag, "Free MEM:" + (Runtime.getRuntime().freeMemory() >> 10) + "k");
	}

	public static final void debug(String msg) {
		if(TRACE){
			// Null messages are dropped silently, as in error, verbose, info and warn.
			if (msg != null) {
	            Log.d (tag, msg);
	        }
		}
	}

	public static void error(String msg) {
		if (msg != null) {
            Log.e (tag, msg);
        }
	}

	public static void verbose(String msg) {
		if (msg != null) {
            Log.v (tag, msg);
        }
	}

	public static void info(String msg) {
		if (msg != null) {
            Log.i (tag, msg);
        }
	}
	
	public static void warn(String msg)
	{
		if (msg != null) {
            Log.w (tag, msg);
        }
	}
}
