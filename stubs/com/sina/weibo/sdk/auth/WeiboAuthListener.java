// Stand-in for the Sina Weibo SDK 3.x (com.sina.weibo.sdk), which no registry serves; Weibo is not available here: sign-in result.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {
    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onCancel();
}
