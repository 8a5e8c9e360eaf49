/*
 * Turns call-state changes into Handler messages. regist builds one PhoneStateListener on first
 * use and subscribes it for call state. Each callback maps the telephony state to a what code and
 * sends it if a handler is set. unregist resubscribes the same listener with LISTEN_NONE. The
 * handler can be set or replaced at any time, because it is read only when a message is sent.
 */
package com.telmerex.globalLibrary.util.TelephoneListener;

import android.content.Context;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * 通话状态监听，状态变化时向Handler发送消息（what见下面的常量）。
 * 默认监听系统TelephonyManager（主卡），双卡机型的子类监听副卡。
 */
public class PhoneListener {

	/**来电*/
	public static final int CALL_RINGING = 0;
	/**通话*/
	public static final int CALL_OFFHOOK = 1;
	/**挂电*/
	public static final int CALL_IDLE = 2;

	private Handler handler;

	private PhoneStateListener listener;

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Protected so subclasses can send the same codes; messages carry only what, never the
	 * incoming number.
	 */
	protected void sendHandlerMsg(int what) {
		if (handler != null) {
			handler.sendEmptyMessage(what);
		}
	}

	public void regist(Context context) {
		// Reusing one listener object lets unregist stop it, because LISTEN_NONE applies to the
		// listener instance passed earlier.
		if (listener == null) {
			listener = new PhoneStateListener() {
				@Override
				public void onCallStateChanged(int state, String incomingNumber) {
					switch (state) {
					case TelephonyManager.CALL_STATE_IDLE:
						sendHandlerMsg(CALL_IDLE);
						break;
					case TelephonyManager.CALL_STATE_RINGING:
						sendHandlerMsg(CALL_RINGING);
						break;
					case TelephonyManager.CALL_STATE_OFFHOOK:
						sendHandlerMsg(CALL_OFFHOOK);
						break;
					}
				}
			};
		}
		// Calling regist again with the same listener only re-sends the event mask.
		listen(context, PhoneStateListener.LISTEN_CALL_STATE);
	}

	public void unregist(Context context) {
		// Does nothing if regist was never called.
		if (listener != null) {
			listen(context, PhoneStateListener.LISTEN_NONE);
		}
	}

	private void listen(Context context, int events) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			if (tm != null) {
				tm.listen(listener, events);
			}
		} catch (SecurityException e) {
			// 没有读取电话状态的权限时不监听
		}
	}
}
