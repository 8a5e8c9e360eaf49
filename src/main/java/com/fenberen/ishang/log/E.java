/*
 * Error-level Logcat output gated by Cfig.isShowLog; the two-argument form appends the given tag
 * to Cfig.TAG.
 */
package com.fenberen.ishang.log;

import android.util.Log;

public class E {
	
	public static void log(String log) {
		if(Cfig.isShowLog) {
			Log.e(Cfig.TAG, Cfig.TAG + "--:" + log);
		}
	}
	
	public static void log(String tag, String log) {
		if(Cfig.isShowLog) {
			Log.e(Cfig.TAG + tag, Cfig.TAG + "--:" + log);
		}
	}
}
