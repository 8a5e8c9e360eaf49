// Stand-in for the Sina Weibo SDK 3.x (com.sina.weibo.sdk), which no registry serves; Weibo is not available here: a user profile.
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONObject;

public class User {
    public String screen_name;
    public String profile_image_url;
    public String location;
    /** m 男，f 女，n 未知 */
    public String gender;

    /** 不是 JSON 时返回 null */
    public static User parse(String json) {
        try {
            JSONObject object = new JSONObject(json);
            User user = new User();
            user.screen_name = object.optString("screen_name", null);
            user.profile_image_url = object.optString("profile_image_url", null);
            user.location = object.optString("location", null);
            user.gender = object.optString("gender", null);
            return user;
        } catch (Exception e) {
            return null;
        }
    }
}
