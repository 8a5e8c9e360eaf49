/*
 * Forwards analytics events to a helper class found by name at runtime through reflection, so it
 * need not exist at compile time; any failure is printed and ignored.
 */
package com.luck.picture.lib.tools;

import android.content.Context;

import java.lang.reflect.Method;

public class CountlyAgent {

    public static void onEvent(Context activity, String key, String value) {
        try {
            Class<?> cd = Class.forName("com.fenberen.ishang.util.CountlyHelper");
            Object obj = cd.newInstance();
            Method method = cd.getMethod("recordEvent", Context.class, String.class, String.class);
            method.invoke(obj, activity, key, value);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The single value serves as both event key and value.
     */
    public static void onEvent(Context activity, String value) {
        onEvent(activity, value, value);
    }

}
