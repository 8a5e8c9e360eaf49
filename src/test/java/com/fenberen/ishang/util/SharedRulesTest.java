/*
 * Checks shared helpers only through their outputs: DateUtil turning a timestamp into a Chinese
 * age string, FileUtils choosing a unit for a byte count, PinYinUtil spelling names, and JSONUtil
 * reading fields with fallbacks. Each test calls these static helpers directly with fixed or
 * clock-relative inputs, so the tests share no state and can run in any order.
 */
package com.fenberen.ishang.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telmerex.net.util.JSONUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** The formatting, pinyin and JSON rules that many screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class SharedRulesTest {

    /**
     * One minute in milliseconds, the unit the age offsets below are built from.
     */
    private static final long MINUTE = 60 * 1000L;

    @Test
    public void timeStringsByAge() {
        // Each expected age is measured from this one clock reading. Subtracting an extra second
        // keeps each age just past the whole minute or hour it names, so a little time passing
        // before the call does not change the answer.
        long now = System.currentTimeMillis();
        assertEquals("刚刚", DateUtil.getTimeString(now - 10 * 1000));
        assertEquals("5分钟前", DateUtil.getTimeString(now - 5 * MINUTE - 1000));
        assertEquals("3小时前", DateUtil.getTimeString(now - 180 * MINUTE - 1000));
        // 30 hours back is past the hour range and is expected to read 昨天.
        assertEquals("昨天", DateUtil.getTimeString(now - 30 * 60 * MINUTE));
        assertEquals("4天前", DateUtil.getTimeString(now - 4 * 24 * 60 * MINUTE - 1000));
        // a server time in seconds reads the same as in milliseconds
        assertEquals("5分钟前", DateUtil.getTimeString((now - 5 * MINUTE - 1000) / 1000));
        Calendar old = Calendar.getInstance();
        old.add(Calendar.YEAR, -2);
        // The expected yyyy-MM-dd text is formatted from the same Calendar two years back, so it
        // matches whatever day the test runs.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(old.getTime()),
                DateUtil.getTimeString(old.getTimeInMillis()));
    }

    @Test
    public void fileSizeStrings() {
        // 1023 is the largest count shown in bytes, and 1024 moves to KB with one decimal.
        assertEquals("1023B", FileUtils.getFileSizeString(1023));
        assertEquals("1.0KB", FileUtils.getFileSizeString(1024));
        // 1536 × 1024 = 1572864 bytes, which divides by 1024 twice to 1.5.
        assertEquals("1.5MB", FileUtils.getFileSizeString(1536 * 1024));
        // 2L keeps the product a long. As an int, 2 × 1024³ = 2147483648 would overflow
        // Integer.MAX_VALUE (2147483647).
        assertEquals("2.0GB", FileUtils.getFileSizeString(2L * 1024 * 1024 * 1024));
    }

    @Test
    public void pinyinSpellingGivesTheGroupLetter() {
        assertEquals("zhangsan", PinYinUtil.getInstance().getSpelling("张三"));
        // what is no Chinese character stays as it is, so "A" groups under A
        assertEquals("Abc", PinYinUtil.getInstance().getSpelling("Abc"));
    }

    @Test
    public void jsonHelpersTolerateMissingAndWrongValues() throws Exception {
        // Fixture: n is a number held as a string, s is non-numeric text, o is an object and b is
        // a boolean.
        JSONObject json = new JSONObject("{\"n\":\"12\",\"s\":\"x\",\"o\":{\"a\":1},\"b\":true}");
        assertEquals(12, JSONUtil.getInt(json, "n", 0));
        // "x" cannot be read as a number, so the default 7 comes back instead of an exception.
        assertEquals(7, JSONUtil.getInt(json, "s", 7));
        assertEquals(9L, JSONUtil.getLong(null, "n", 9L));
        assertEquals("d", JSONUtil.getString(json, "missing", "d"));
        assertTrue(JSONUtil.getBoolean(json, "b", false));
        assertEquals(1, JSONUtil.getJSONObject(json, "o").getInt("a"));
        // o holds an object, not an array, so the array getter answers null rather than throwing.
        assertNull(JSONUtil.getJSONArray(json, "o"));
        assertNull(JSONUtil.getJSONObject("flag"));
    }
}
