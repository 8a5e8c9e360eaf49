/*
 * Maps the gender spellings from registration, third-party login and the server onto the two
 * Chinese labels.
 */
package com.fenberen.ishang.ugc.utils;

import android.text.TextUtils;

/**
 * 性别字段的各种写法统一成 "男"/"女"
 */
public class GenderUtil {

    /**
     * 注册时男传 "1"、女传 "0"；第三方登录给 "m"/"f"；服务端也会直接给 "男"/"女"。
     * 空值或认不出的写法返回 null。
     */
    public static String getGender(String gender) {
        if (TextUtils.isEmpty(gender)) {
            return null;
        }
        // Trimming and lower-casing let " M " and "Female" match. The Chinese labels are
        // unaffected.
        String g = gender.trim().toLowerCase();
        if ("男".equals(g) || "1".equals(g) || "m".equals(g) || "male".equals(g)) {
            return "男";
        }
        if ("女".equals(g) || "0".equals(g) || "f".equals(g) || "female".equals(g)) {
            return "女";
        }
        return null;
    }
}
