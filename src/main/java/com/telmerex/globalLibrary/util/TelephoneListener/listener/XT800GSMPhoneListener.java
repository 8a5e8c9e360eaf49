/*
 * Subscribes one listener to call-state changes on the telephony service registered under "phone2"
 * and forwards each change through the inherited sendHandlerMsg as a PhoneListener call constant.
 * regist and unregist use the same listener instance, so unregist removes exactly what regist
 * subscribed.
 */
package com.telmerex.globalLibrary.util.TelephoneListener.listener;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.telmerex.globalLibrary.util.TelephoneListener.PhoneListener;
import com.motorola.telephony.SecondaryPhoneStateListener;
import com.motorola.telephony.SecondaryTelephonyManager;

public class XT800GSMPhoneListener extends PhoneListener{

	@Override
	public void regist(Context context) {
		// The service is cast to SecondaryTelephonyManager; if the context has no "phone2"
		// service, getSystemService returns null and the listen call below throws.
		SecondaryTelephonyManager manager = (SecondaryTelephonyManager)context.getSystemService("phone2");
		// Clearing with LISTEN_NONE, the same call unregist makes, starts registration from the
		// unsubscribed state before subscribing to call states.
		manager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		manager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	public void unregist(Context context) {
		SecondaryTelephonyManager manager = (SecondaryTelephonyManager)context.getSystemService("phone2");
		manager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
	}
	
	/**
	 * A single field instance is kept so that the LISTEN_NONE call in unregist targets the
	 * listener that regist subscribed.
	 */
	private SecondaryPhoneStateListener phoneStateListener = new SecondaryPhoneStateListener(){

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// android.telephony.TelephonyManager.CALL_STATE_RINGING = 1;//来电
			// android.telephony.TelephonyManager.CALL_STATE_OFFHOOK = 2;//通话
			// android.telephony.TelephonyManager.CALL_STATE_IDLE = 0;//挂电
			switch(state){
			// Each platform call state maps to the matching PhoneListener constant; any other
			// state value sends no message.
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
