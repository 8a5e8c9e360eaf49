/*
 * NetworkHandler variant that shows nothing when a request starts and only writes errors to the
 * debug log, leaving results to the subclass's networkEnd.
 */
package com.telmerex.net.handler;

import android.content.Context;

import com.telmerex.net.Log;
import com.telmerex.net.NetworkHandler;

/**
 * 静默处理器：开始时不做任何提示，出错时只记日志，结果由子类的networkEnd处理
 */
public abstract class QuietHandler extends NetworkHandler {

	public QuietHandler(Context context) {
		super(context);
	}

	@Override
	protected void networkBegin() {
	}

	@Override
	protected void networkError(Object cmdObj, String resCode, String resInfo) {
		Log.debug("QuietHandler error ignored, code=" + resCode + " info=" + resInfo);
	}
}
