/*
 * Shows short or long messages in a custom top-aligned toast, cancelling any toast still showing
 * so only the latest message is visible. One inflated view is kept in mToastView and reused by
 * every toast.
 */
package com.fenberen.ishang.util;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenberen.ishang.IShangApplication;
import com.fenberen.ishang.R;

/**
 * toast提示消息
 * 
 */
public class ToastUtil {

	/**
	 * The last toast shown, kept so the next call can cancel it.
	 */
	private static Toast toast;
	private static View mToastView;

	/**
	 * 使用自定义view显示Toast
	 * 
	 * @param toastMsg
	 *            toast显示的内容
	 */
	public static void showToast(CharSequence toastMsg) {
		showToast(toastMsg, Toast.LENGTH_SHORT);
	}

	/**
	 * 使用自定义view显示Toast
	 * 
	 * @param toastMsg
	 *            toast显示的内容
	 */
	public static void showLongToast(CharSequence toastMsg) {
		showToast(toastMsg, Toast.LENGTH_LONG);
	}
	/**
	 * 使用自定义view显示Toast
	 * 
	 * @param toastMsg
	 *            toast显示的内容
	 * @param duration
	 *            Toast，延时的长短
	 */
	public static void showToast(CharSequence toastMsg, int duration) {
		try {
			// Null, empty or whitespace-only text shows nothing and leaves any current toast in
			// place.
			if (toastMsg != null
					&& !TextUtils.isEmpty(toastMsg.toString().trim())) {
				if (toast != null) {
					toast.cancel();
				}
				toast = new Toast(IShangApplication.getInstance());
				if (mToastView == null) {
					mToastView = LayoutInflater.from(
							IShangApplication.getInstance()).inflate(R.layout.custom_toast, null);
				}
				TextView textView = (TextView) mToastView
						.findViewById(R.id.toast_text);
				// Long text is cut to two lines.
				textView.setMaxLines(2);
				textView.setText(toastMsg);
				toast.setDuration(duration);
				toast.setView(mToastView);
				toast.setGravity(Gravity.TOP, 0, 0);
				toast.show();
			}
		} catch (Exception e) {
			// Any failure, for example building a Toast on a thread without a Looper, is printed
			// and dropped.
			e.printStackTrace();
		}
	}

}
