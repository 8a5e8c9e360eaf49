package com.telmerex.globalLibrary.util.TelephoneListener.listener;

import android.content.Context;

import com.telmerex.globalLibrary.util.TelephoneListener.PhoneListener;
import com.motorola.telephony.SecondaryPhoneStateListener;
import com.motorola.telephony.SecondaryTelephonyManager;

public class XT800GSMPhoneListener extends PhoneListener{

	@Override
	public void regist(Context context) {
		SecondaryTelephonyManager manager = (SecondaryTelephonyManager)context.getSystemService("phone2");
		// Clearing with 0, the same call unregist makes, starts registration from the unsubscribed
		// state before subscribing with 32.
		manager.listen(phoneStateListener, 0);
		manager.listen(phoneStateListener, 32);
	}

	@Override
	public void unregist(Context context) {
		SecondaryTelephonyManager manager = (SecondaryTelephonyManager)context.getSystemService("phone2");
		manager.listen(phoneStateListener, 0);
	}
	
	private SecondaryPhoneStateListener phoneStateListener = new SecondaryPhoneStateListener(){

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// android.telephony.TelephonyManager.CALL_STATE_RINGING = 1;//来电
			// android.telephony.TelephonyManager.CALL_STATE_OFFHOOK = 2;//通话
			// android.telephony.TelephonyManager.CALL_STATE_IDLE = 0;//挂电
			switch(state){
			case 0:
				sendHandlerMsg(2);
				break;
			case 1:
				sendHandlerMsg(0);
				break;
			case 2:
				sendHandlerMsg(1);
				break;
			}
		}
		
	};
}
