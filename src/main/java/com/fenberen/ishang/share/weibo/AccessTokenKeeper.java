/*
 * Saves, reads and clears the Weibo OAuth token (uid, token value, expiry in milliseconds) in one
 * private SharedPreferences file. readAccessToken turns the stored absolute expiry back into
 * seconds remaining, and writeAccessToken stores the absolute expiry. An expired entry reads back
 * with an empty token value instead of being deleted.
 */
package com.fenberen.ishang.share.weibo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 微博授权的 AccessToken 存取（SharedPreferences），登录与分享共用
 */
public class AccessTokenKeeper {
    /**
     * clear() wipes this whole file, so nothing else should be stored under this name.
     */
    private static final String PREFERENCES_NAME = "com_weibo_sdk_android";
    private static final String KEY_UID = "uid";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_EXPIRES_IN = "expires_in";

    /**
     * 保存 Token；过期时刻按毫秒存
     */
    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        // A null context or token saves nothing and leaves any earlier entry in place.
        if (context == null || token == null) {
            return;
        }
        // commit writes synchronously. Its success result is ignored.
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_UID, token.getUid())
                .putString(KEY_ACCESS_TOKEN, token.getToken())
                .putLong(KEY_EXPIRES_IN, token.getExpiresTime())
                .commit();
    }

    /**
     * 读出保存的 Token；没有保存过时 Token 为空，isSessionValid() 为false
     */
    public static Oauth2AccessToken readAccessToken(Context context) {
        // Callers must check for null here, separately from checking for an invalid token.
        if (context == null) {
            return null;
        }
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // When nothing has been saved, the expiry is 0. Then both expiry checks below fail, and
        // the stored (empty) token and no expires_in are used.
        long expiresTime = pref.getLong(KEY_EXPIRES_IN, 0);
        // Integer division truncates to whole seconds. With 500 ms left, left is 0 and the token
        // counts as expired. With 7,200,000 ms left, left is 7200.
        long left = (expiresTime - System.currentTimeMillis()) / 1000;
        Bundle values = new Bundle();
        values.putString("uid", pref.getString(KEY_UID, ""));
        // An expired token is read back without its value, so it is never taken as valid.
        values.putString("access_token", expiresTime > 0 && left <= 0 ? "" : pref.getString(KEY_ACCESS_TOKEN, ""));
        // expires_in is put only for a live, dated token, as seconds from now.
        if (expiresTime > 0 && left > 0) {
            values.putString("expires_in", String.valueOf(left));
        }
        return Oauth2AccessToken.parseAccessToken(values);
    }

    /**
     * 清除保存的 Token（授权被注销时）
     */
    public static void clear(Context context) {
        if (context == null) {
            return;
        }
        // Removes every key in the file, not just the three token keys.
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
