package com.fenberen.ishang.util;

import com.telmerex.globalLibrary.util.Pinyin4JUtil;

/**
 * 汉字转拼音
 */
public class PinYinUtil {
    private static final PinYinUtil instance = new PinYinUtil();

    public static PinYinUtil getInstance() {
        return instance;
    }

    /**
     * 小写无声调的全拼，非汉字原样保留
     */
    public String getSpelling(String text) {
        return Pinyin4JUtil.converterToSpell(text);
    }
}
