// Stand-in for the Sina Weibo SDK 3.x (com.sina.weibo.sdk), which no registry serves; Weibo is not available here: sign-in. With no Weibo client every sign-in ends as cancelled.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    /** 授权在微博客户端里进行，结果稍后在主线程回来：这里是取消 */
    public void authorize(final WeiboAuthListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onCancel();
                }
            });
        }
    }

    /** 没有发起过授权界面，无结果可处理 */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
