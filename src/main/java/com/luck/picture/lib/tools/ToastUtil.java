/*
 * Shows short or long messages in one custom toast near the top of the screen; the static toast
 * and view are shared across calls, so each new message cancels the one still showing.
 */
package com.luck.picture.lib.tools;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.luck.picture.lib.R;

/**
 * Toast统一管理类
 */

public class ToastUtil {

    private static Toast toast;
    private static View mToastView;

    public static void showToast(Context context, CharSequence toastMsg) {
        // 0 and 1 match the platform's Toast.LENGTH_SHORT and Toast.LENGTH_LONG values.
        showToast(context, toastMsg, 0);
    }

    public static void showLongToast(Context context, CharSequence toastMsg) {
        showToast(context, toastMsg, 1);
    }

    public static void showToast(Context context, CharSequence toastMsg, int duration) {
        try {
            // Blank input such as "  " trims to empty and shows nothing, leaving any current toast
            // untouched.
            if (toastMsg != null && !TextUtils.isEmpty(toastMsg.toString().trim())) {
                if (toast != null) {
                    toast.cancel();
                }
                toast = new Toast(context.getApplicationContext());//上下文
                // Inflated once from the application context and reused by every later toast.
                if (mToastView == null) {
                    LayoutInflater inflater = LayoutInflater.from(context.getApplicationContext());
                    mToastView = inflater.inflate(R.layout.custom_toast, null);//获取自定义的布局
                }
                TextView textView = (TextView) mToastView.findViewById(R.id.toast_text);//显示的文本
                textView.setMaxLines(2);
                textView.setText(toastMsg);

                toast.setDuration(duration);//设置时间
                toast.setView(mToastView);
                // 48 dp is converted to pixels for the screen density before offsetting downward
                // from the top.
                toast.setGravity(Gravity.TOP, 0, ScreenUtils.dip2px(context, 48));
                toast.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
