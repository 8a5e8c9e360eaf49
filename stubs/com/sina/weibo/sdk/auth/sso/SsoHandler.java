// Stand-in for the Sina Weibo SDK 3.x (com.sina.weibo.sdk), which no registry serves; Weibo is not available here: sign-in. With no Weibo client every sign-in ends as cancelled.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorize(WeiboAuthListener listener) {
        if (listener != null) {
            listener.onCancel();
        }
    }

    /** 没有发起过授权界面，无结果可处理 */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
