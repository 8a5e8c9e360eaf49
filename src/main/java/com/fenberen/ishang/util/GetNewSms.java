/*
 * Reads verification codes from incoming SMS. An observer on the SMS provider runs on each change,
 * queries the newest message of the last minute and extracts the first match of a pattern. It
 * posts the match to a Handler under "code" or, in the TextView form, writes it into the view. One
 * static observer is kept at a time.
 */
package com.fenberen.ishang.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GetNewSms {

	private static final Uri SMS_INBOX = Uri.parse("content://sms/");
	private static final String FORMAT = "[a-zA-Z0-9]{4,6}";
	private String smsPhone, smsFormat = FORMAT;

	public GetNewSms() {

	}

	/**
	 * 
	 * @param smsPhone
	 * @param smsFormat
	 */
	public GetNewSms(String smsPhone, String smsFormat) {
		this.smsPhone = smsPhone;
		// A null or blank format keeps the default of 4 to 6 ASCII letters or digits.
		if (smsFormat != null && smsFormat.trim().length() > 0) {
			this.smsFormat = smsFormat;
		}
	}

	/**
	 * The one observer registered: a new doSmsObserver unregisters the one before, and that of a
	 * TextView is unregistered when the view leaves its window (its screen or dialog closed).
	 */
	private static SmsObserver smsObserver;

	public void doSmsObserver(Context context, final Handler smsHandler) {
		unregisterSmsObserver();
		smsObserver = new SmsObserver(context, smsHandler);
		context.getContentResolver().registerContentObserver(SMS_INBOX, true,
				smsObserver);
	}

	public void doSmsObserver(Context context,
			final TextView verify) {
		// The no-argument Handler binds to the calling thread's Looper, so this must be called on
		// a Looper thread, such as the main thread, because handleMessage sets the view's text.
		Handler smsHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				android.util.Log
						.e("",
								"-=-=-=-=-=-=-new GetNewSms().doSmsObserver(this,new Handler()");
				Bundle data = msg.getData();
				String code = data.getString("code");
				verify.setText(code);
			}
		};
		unregisterSmsObserver();
		final SmsObserver observer = new SmsObserver(context, smsHandler);
		smsObserver = observer;
		context.getContentResolver().registerContentObserver(SMS_INBOX, true,
				smsObserver);
		verify.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				v.removeOnAttachStateChangeListener(this);
				// The identity check keeps a view that detaches late from unregistering an
				// observer that a later call has registered.
				if (smsObserver == observer) {
					unregisterSmsObserver();
				}
			}
		});
	}

	private static void unregisterSmsObserver() {
		if (smsObserver != null) {
			smsObserver.context.getContentResolver().unregisterContentObserver(smsObserver);
			smsObserver = null;
		}
	}

	/**
	 * 
	 * @param context
	 * @param handler
	 */
	public void getSmsFromPhone(Context context, Handler handler) {
		ContentResolver cr = context.getContentResolver();
		String[] projection = new String[] { "body" };
		// 时间差
		String where = " date > " + (System.currentTimeMillis() - 60000);
		Cursor cur = cr.query(SMS_INBOX, projection, where, null,
				"date desc");
		if (null == cur)
			return;
		if (cur.moveToNext()) {
			String body = cur.getString(cur.getColumnIndex("body"));
			if (handler != null) {
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putString("code", getCodeFromSms(body));
				msg.setData(b);
				handler.sendMessage(msg);
			}
		}
		cur.close();
	}

	class SmsObserver extends ContentObserver {
		Context context;
		Handler handler;

		public SmsObserver(Context context, Handler handler) {
			// Passing the Handler makes onChange run on that Handler's thread.
			super(handler);
			this.context = context;
			this.handler = handler;

		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// 每当有新短信到来时，使用它获取短信内容
			getSmsFromPhone(context, handler);

		}
	}

	/**
	 * find() takes the leftmost match, so with the default pattern a body "Code 482913" yields
	 * "Code", while a format "\d{6}" yields "482913"; no match gives null.
	 */
	private String getCodeFromSms(String sms) {
		String res = null;
		Pattern pattern = Pattern.compile(smsFormat);
		Matcher matcher = pattern.matcher(sms);
		if (matcher.find()) {
			res = matcher.group(0);
		}
		return res;
	}

}
