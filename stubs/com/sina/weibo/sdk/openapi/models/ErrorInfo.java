// Stand-in for the Sina Weibo SDK 3.x (com.sina.weibo.sdk), which no registry serves; Weibo is not available here: an error answer.
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONObject;

public class ErrorInfo {
    public String error;
    public String error_code;
    public String request;

    /** 不是 JSON 时各字段为 null，不返回 null */
    public static ErrorInfo parse(String json) {
        ErrorInfo info = new ErrorInfo();
        try {
            JSONObject object = new JSONObject(json);
            info.error = object.optString("error", null);
            info.error_code = object.optString("error_code", null);
            info.request = object.optString("request", null);
        } catch (Exception ignored) {
        }
        return info;
    }
}
