/*
 * Info-level Logcat output gated by Cfig.isShowLog; the two-argument form appends the given tag to
 * Cfig.TAG.
 */
package com.fenberen.ishang.log;

import android.util.Log;

public class I {
	
	public static void log(String log) {
		if(Cfig.isShowLog) {
			Log.i(Cfig.TAG, Cfig.TAG + "--:" + log);
		}
	}
	
	public static void log(String tag, String log) {
		if(Cfig.isShowLog) {
			Log.i(Cfig.TAG + tag, Cfig.TAG + "--:" + log);
		}
	}
}
