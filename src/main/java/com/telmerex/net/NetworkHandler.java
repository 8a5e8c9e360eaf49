/*
 * Turns network messages into callbacks on the main thread: what 0 calls networkBegin, 1 calls
 * networkError, and 2 or 4 call networkEnd with msg.obj. Subclasses must implement networkEnd;
 * begin does nothing and error only logs unless overridden. setNetCommand must be called before an
 * error that arrives without a Bundle, so that the caller's command object can be reported.
 */
package com.telmerex.net;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 网络结果处理器。绑定主线程Looper（常在子线程中创建），把NetworkManager发来的消息
 * 转为回调：0 开始，1 出错，2（及缓存的4）结束。
 */
public abstract class NetworkHandler extends Handler {
	static final int MSG_BEGIN = 0;
	static final int MSG_ERROR = 1;
	static final int MSG_END = 2;
	static final int MSG_CACHE = 4;

	protected Context context;
	private ICommand netCommand;

	public NetworkHandler(Context context) {
		// Binding to the main looper makes callbacks run on the UI thread even when the handler is
		// created on a worker thread.
		super(context != null ? context.getMainLooper() : Looper.getMainLooper());
		this.context = context;
	}

	public void setNetCommand(ICommand cmd) {
		this.netCommand = cmd;
	}

	/**
	 * 调用方传入的原始命令对象
	 */
	private Object getCmdObject() {
		// Unwraps an AutoParserCommand to the caller's own command object; any other command is
		// returned as is, and null if none was set.
		if (netCommand instanceof AutoParserCommand) {
			return ((AutoParserCommand) netCommand).getCmdObject();
		}
		return netCommand;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_BEGIN:
			networkBegin();
			break;
		case MSG_ERROR: {
			Bundle data = msg.peekData();
			String resCode = data != null ? data.getString("resCode") : null;
			String resInfo = data != null ? data.getString("resInfo") : null;
			Object cmdObj = msg.obj;
			// 授权失败时obj为错误信息，没有Bundle
			if (cmdObj instanceof String && resInfo == null) {
				resInfo = (String) cmdObj;
				cmdObj = getCmdObject();
			}
			networkError(cmdObj, resCode, resInfo);
			break;
		}
		case MSG_END:
		// Cached results reach networkEnd the same way as fresh ones, so they cannot be told apart
		// here.
		case MSG_CACHE:
			networkEnd(msg.obj);
			break;
		default:
			break;
		}
	}

	protected void networkBegin() {
	}

	protected void networkError(Object cmdObj, String resCode, String resInfo) {
		Log.error("network error, code=" + resCode + " info=" + resInfo);
	}

	protected abstract void networkEnd(Object cmdObj);
}
