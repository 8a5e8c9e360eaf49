// Stand-in for the QQ Connect SDK (com.tencent.tauth / connect / open), which no registry serves; QQ is not available here: the signed-in user's profile, which cannot be fetched.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {
    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(-1, "QQ服务不可用", null));
        }
    }
}
