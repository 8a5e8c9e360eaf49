/*
 * Reads and writes typed values in one private SharedPreferences file, so every method here shares
 * one key space. put picks the editor call from the value's runtime type and commits
 * synchronously. Each getter returns the caller's default when the Context is null or the key is
 * absent.
 */
package com.telmerex.net.util;

import android.content.Context;
import android.content.SharedPreferences;

public class NetInfoSharePrefer {
    private static final String NET_INFO = "netInfosharepreferences";

    /**
     * 描述：保存数据到 SharedPreferences
     */
    public static boolean put(Context ctx, String cfgName, Object cfgVal) {
        // A null Context or key writes nothing and returns false.
        if (ctx == null || cfgName == null) {
            return false;
        }
        SharedPreferences sharedata = ctx.getSharedPreferences(NET_INFO,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedata.edit();
        // A null value removes the key instead of storing anything.
        if (cfgVal == null) {
            editor.remove(cfgName);
        } else if (cfgVal instanceof Integer) {
            editor.putInt(cfgName, (Integer) cfgVal);
        } else if (cfgVal instanceof String) {
            editor.putString(cfgName, (String) cfgVal);
        } else if (cfgVal instanceof Boolean) {
            editor.putBoolean(cfgName, (Boolean) cfgVal);
        } else if (cfgVal instanceof Float) {
            editor.putFloat(cfgName, (Float) cfgVal);
        } else if (cfgVal instanceof Long) {
            editor.putLong(cfgName, (Long) cfgVal);
        }
        // Types other than Integer, String, Boolean, Float and Long match no branch, so nothing is
        // put, yet commit still runs and its result is returned.
        return editor.commit();
    }

    public static String getString(Context ctx, String key,
                                            String defValue) {
        if (ctx == null) {
            return defValue;
        }
        SharedPreferences shared = ctx.getSharedPreferences(NET_INFO,
                Context.MODE_PRIVATE);

        return shared.getString(key, defValue);

    }


    /**
     * Reading a key stored under another type, such as one put as a Long, makes SharedPreferences
     * throw ClassCastException rather than return defValue.
     */
    public static int getInt(Context ctx, String key, int defValue) {
        if (ctx == null) {
            return defValue;
        }

        SharedPreferences shared = ctx.getSharedPreferences(NET_INFO,
                Context.MODE_PRIVATE);
        return shared.getInt(key, defValue);
    }

    public static float getFloat(Context ctx, String key,
                                          float defValue) {
        if (ctx == null) {
            return defValue;
        }

        SharedPreferences shared = ctx.getSharedPreferences(NET_INFO,
                Context.MODE_PRIVATE);
        return shared.getFloat(key, defValue);
    }

    public static boolean getBoolean(Context ctx, String key,
                                              boolean defValue) {
        if (ctx == null) {
            return defValue;
        }

        SharedPreferences shared = ctx.getSharedPreferences(NET_INFO,
                Context.MODE_PRIVATE);
        return shared.getBoolean(key, defValue);
    }

    /**
     * Only values put as Long are read back here; an Integer put under the same key is not.
     */
    public static long getLong(Context ctx, String key, long defValue) {
        if (ctx == null) {
            return defValue;
        }

        SharedPreferences shared = ctx.getSharedPreferences(NET_INFO,
                Context.MODE_PRIVATE);
        return shared.getLong(key, defValue);
    }
}
