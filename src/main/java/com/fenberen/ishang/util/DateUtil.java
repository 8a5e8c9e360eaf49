/*
 * Date helpers for display: full years of age from a birthday, and short relative text for a post
 * time. Both compare against the device clock and the default time zone through Calendar.
 */
package com.fenberen.ishang.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtil {

    /**
     * 周岁：今年的生日还没到时减一岁
     */
    public static int getAge(Date birthday) {
        Calendar now = Calendar.getInstance();
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthday);
        // Takes the year difference first, then subtracts one when this year's month and day have
        // not been reached. For a 29 February birthday in a non-leap year, the age goes up only on
        // 1 March.
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }

    /**
     * 发布时间的显示文字：刚刚、N分钟前、N小时前、昨天、N天前，更早的显示日期（今年的省略年份）
     */
    public static String getTimeString(long time) {
        // 以秒计的时间戳换成毫秒
        if (time > 0 && time < 100000000000L) {
            // Current times counted in seconds fall below this bound and current times in
            // milliseconds lie above it, so the number's size tells the two units apart.
            time *= 1000;
        }
        // A time in the future gives a negative difference, so it shows as "刚刚".
        long diff = System.currentTimeMillis() - time;
        long minute = 60 * 1000L;
        long hour = 60 * minute;
        long day = 24 * hour;
        if (diff < minute) {
            return "刚刚";
        } else if (diff < hour) {
            return diff / minute + "分钟前";
        } else if (diff < day) {
            return diff / hour + "小时前";
        } else if (diff < 2 * day) {
            return "昨天";
        } else if (diff < 7 * day) {
            return diff / day + "天前";
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        // Past seven days, the year is compared with the current calendar year, so the year is
        // dropped only for times within this year.
        String pattern = then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)
                ? "MM-dd" : "yyyy-MM-dd";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(then.getTime());
    }
}
