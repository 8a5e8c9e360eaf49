/*
 * Converts Chinese text to lowercase, toneless pinyin character by character, using one shared
 * output format that a static block configures.
 */
package com.telmerex.globalLibrary.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * 汉字转拼音（pinyin4j）
 */
public class Pinyin4JUtil {
    /**
     * Shared by every call; it is configured once in the static block before first use.
     */
    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V writes ü as v, so 绿 becomes lv.
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /**
     * 汉字换成小写无声调的全拼（多音字取第一个读音），其他字符原样保留，如"铃声abc"→"lingshengabc"；null返回""
     */
    public static String converterToSpell(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            String[] spells = null;
            // Only chars above 128 are looked up, so ASCII letters, digits and symbols are copied
            // unchanged; pinyin4j returns null for non-Chinese chars above 128, and those are
            // copied too.
            if (c > 128) {
                try {
                    spells = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A conversion error also leaves spells null, so the original char is kept.
            if (spells != null && spells.length > 0) {
                sb.append(spells[0]);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
