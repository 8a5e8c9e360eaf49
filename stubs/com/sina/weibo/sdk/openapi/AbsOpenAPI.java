// Stand-in for the Sina Weibo SDK 3.x (com.sina.weibo.sdk), which no registry serves; Weibo is not available here: base of the API classes; every call answers that the service is not available.
package com.sina.weibo.sdk.openapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONObject;

public abstract class AbsOpenAPI {
    protected AbsOpenAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
    }

    /** 回调 onWeiboException，消息为 ErrorInfo 能解析的错误 JSON */
    protected void reportUnavailable(String request, RequestListener listener) {
        if (listener == null) {
            return;
        }
        String error;
        try {
            error = new JSONObject().put("error", "微博服务不可用").put("error_code", "-1")
                    .put("request", request).toString();
        } catch (Exception e) {
            error = "微博服务不可用";
        }
        listener.onWeiboException(new WeiboException(error));
    }
}
