// Stand-in for the QQ Connect SDK (com.tencent.tauth / connect / open), which no registry serves; QQ is not available here: the sign-in token; empty, as no sign-in succeeds.
package com.tencent.connect.auth;

public class QQToken {
    private final String appId;
    private String accessToken;
    private String openId;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getOpenId() {
        return openId;
    }
}
