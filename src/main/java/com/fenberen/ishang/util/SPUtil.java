/*
 * Reads and writes typed values in one private SharedPreferences file named by configName. Writes
 * go through doSetConfig on the caller's thread, or through SetConfigRunnable on a new thread, and
 * a null value removes the key instead of storing it. Each getter comes in two forms: one reads
 * through the IShangApplication instance, the other through a passed Context and returns the
 * default unchanged when that Context is null. The last two helpers work on plain strings of
 * comma-terminated ids and touch no preferences.
 */
package com.fenberen.ishang.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fenberen.ishang.IShangApplication;

/**
 * SharePreference 存取工具
 *
 */
public class SPUtil {

    /**
     * SharedPreferences的名称
     */
    private static final String configName="IShang_SP";

    /**
     * 保存配置
     *
     * @param configKey   SharedPreferences的Key值
     * @param configValue 保存的值，支持Integer、String、Boolean、Float、Long类型
     */
    public static void setConfig(String configKey, Object configValue) {
        // Passing a null Context makes doSetConfig fall back to the application instance; the
        // commit result is dropped.
        doSetConfig(null, configKey, configValue);
    }

    /**
     * 保存配置
     *
     * @param configKey   SharedPreferences的Key值
     * @param configValue 保存的值，支持Integer、String、Boolean、Float、Long类型
     */
    public static void setConfigByThread(String configKey, Object configValue) {
        // Returns at once; the write commits later on a fresh thread and its result is not
        // reported, so a getter called right after may still see the old value.
        new Thread(new SetConfigRunnable(configKey, configValue)).start();
    }

    /**
     * 保存配置
     *
     * @param configKey   SharedPreferences的Key值
     * @param configValue 保存的值，支持Integer、String、Boolean、Float、Long类型
     */
    public static void setConfig(Context context, String configKey, Object configValue) {
        // A null context here behaves like the overload without one, through doSetConfig's
        // fallback.
        doSetConfig(context, configKey, configValue);
    }

    /**
     * 保存配置
     *
     * @param configKey   SharedPreferences的Key值
     * @param configValue 保存的值，支持Integer、String、Boolean、Float、Long类型
     */
    public static void setConfigByThread(Context context, String configKey, Object configValue) {
        // The runnable keeps the given Context as is and uses it on the new thread.
        new Thread(new SetConfigRunnable(context, configKey, configValue)).start();
    }

    /**
     * 保存配置
     *
     * @param configKey   SharedPreferences的Key值
     * @param configValue 保存的值，支持Integer、String、Boolean、Float、Long类型
     * @return 是否执行成功
     */
    private static boolean doSetConfig(Context context, String configKey, Object configValue) {
        // A blank key writes nothing and returns false; configName is a non-empty constant, so
        // only the key decides this check.
        if (!TextUtils.isEmpty(configName) && !TextUtils.isEmpty(configKey)) {
            if (context == null) {
                context = IShangApplication.getInstance();
            }
            // 以覆盖方式写入配置
            SharedPreferences.Editor sharedata = context.getSharedPreferences(configName, Context.MODE_PRIVATE).edit();
            // A null value deletes the key, e.g. setConfig("k", null) removes "k" whatever type it
            // held.
            if (configValue == null) {
                sharedata.remove(configKey);
            } else {
                // Only these five boxed types are stored; any other type, such as a Double, leaves
                // the editor with no change, yet commit still runs and can return true.
                if (configValue instanceof Integer) {
                    sharedata.putInt(configKey, ((Integer) configValue).intValue());
                } else if (configValue instanceof String) {
                    sharedata.putString(configKey, (String) configValue);
                } else if (configValue instanceof Boolean) {
                    sharedata.putBoolean(configKey, ((Boolean) configValue).booleanValue());
                } else if (configValue instanceof Float) {
                    sharedata.putFloat(configKey, ((Float) configValue).floatValue());
                } else if (configValue instanceof Long) {
                    sharedata.putLong(configKey, ((Long) configValue).longValue());
                }
            }
            try {
                // commit writes synchronously and reports success; an exception here is printed
                // and the method falls through to false.
                return sharedata.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 移除指定配置
     *
     * @param cfgKey 配置key值
     */
    public static void removeConfig(Context context, String cfgKey) {
        // Unlike the write path there is no fallback: a null context throws inside the try, is
        // only printed, and nothing is removed.
        try {
            SharedPreferences shareData = context.getSharedPreferences(configName, Context.MODE_PRIVATE);
            shareData.edit().remove(cfgKey).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取配置
     *
     * @param cfgKey 配置key值
     * @param defVal 如果出错或没有默认值
     * @return 配置值
     */
    public static int getIntConfig(String cfgKey, int defVal) {
        // Reads through the application instance, so no Context is needed but
        // IShangApplication.getInstance() must return one.
        Context context = IShangApplication.getInstance();
        SharedPreferences shareData = context.getSharedPreferences(configName,
                Context.MODE_PRIVATE);
        return shareData.getInt(cfgKey, defVal);
    }

    /**
     * 获取配置
     *
     * @param context 输入环境对象
     * @param cfgKey  配置key值
     * @param defVal  如果出错或没有默认值
     * @return 配置值
     */
    public static int getIntConfig(Context context, String cfgKey, int defVal) {
        // A null context skips the read and returns defVal as passed.
        if (context != null) {
            SharedPreferences shareData = context.getSharedPreferences(configName,
                    Context.MODE_PRIVATE);
            defVal = shareData.getInt(cfgKey, defVal);
        }
        return defVal;
    }

    /**
     * 获取配置
     *
     * @param cfgKey   配置key值
     * @param defValue 如果出错或没有默认值
     * @return 配置值
     */
    public static boolean getBooleanConfig(String cfgKey, boolean defValue) {
        Context context = IShangApplication.getInstance();
        SharedPreferences shareData = context.getSharedPreferences(configName,
                Context.MODE_PRIVATE);
        return shareData.getBoolean(cfgKey, defValue);
    }

    /**
     * 获取配置
     *
     * @param context  输入环境对象
     * @param cfgKey   配置key值
     * @param defValue 如果出错或没有默认值
     * @return 配置值
     */
    public static boolean getBooleanConfig(Context context, String cfgKey, boolean defValue) {
        // Same null-context rule as the Context form of getIntConfig.
        if (context != null) {
            SharedPreferences shareData = context.getSharedPreferences(configName,
                    Context.MODE_PRIVATE);
            defValue = shareData.getBoolean(cfgKey, defValue);
        }
        return defValue;
    }

    /**
     * 获取配置
     *
     * @param cfgKey 配置key值
     * @param defVal 如果出错或没有默认值
     * @return 配置值
     */
    public static long getLongConfig(String cfgKey, long defVal) {
        Context context = IShangApplication.getInstance();
        SharedPreferences shareData = context.getSharedPreferences(configName,
                Context.MODE_PRIVATE);
        return shareData.getLong(cfgKey, defVal);
    }

    /**
     * 获取配置
     *
     * @param context 输入环境对象
     * @param cfgKey  配置key值
     * @param defVal  如果出错或没有默认值
     * @return 配置值
     */
    public static long getLongConfig(Context context, String cfgKey, long defVal) {
        if (context != null) {
            SharedPreferences shareData = context.getSharedPreferences(configName,
                    Context.MODE_PRIVATE);
            defVal = shareData.getLong(cfgKey, defVal);
        }
        return defVal;
    }

    /**
     * 获取配置
     *
     * @param cfgKey 配置key值
     * @param defVal 如果出错或没有默认值
     * @return 配置值
     */
    public static String getStringConfig(String cfgKey, String defVal) {
        Context context = IShangApplication.getInstance();
        SharedPreferences shareData = context.getSharedPreferences(configName,
                Context.MODE_PRIVATE);
        // Returns defVal, which may itself be null, when the key is absent.
        return shareData.getString(cfgKey, defVal);
    }

    /**
     * 获取配置
     *
     * @param cfgKey 配置key值
     * @param defVal 如果出错或没有默认值
     * @return 配置值
     */
    public static String getStringConfig(Context context, String cfgKey, String defVal) {
        if (context != null) {
            SharedPreferences shareData = context.getSharedPreferences(configName,
                    Context.MODE_PRIVATE);
            defVal = shareData.getString(cfgKey, defVal);
        }
        return defVal;
    }

    /**
     * Carries one write to a background thread; it mirrors doSetConfig's type handling but returns
     * nothing and applies no null-context fallback.
     */
    private static class SetConfigRunnable implements Runnable {

        private String configKey;
        private Object configValue;
        private Context context;

        public SetConfigRunnable(String configKey, Object configValue) {
            this.configKey = configKey;
            this.configValue = configValue;
            // The application instance is captured here, on the caller's thread, when the runnable
            // is built rather than when it runs.
            this.context = IShangApplication.getInstance();
        }

        public SetConfigRunnable(Context context, String configKey, Object configValue) {
            this.configKey = configKey;
            this.configValue = configValue;
            this.context = context;
        }

        @Override
        public void run() {
            // Same blank-key guard as doSetConfig; a skipped write leaves no trace.
            if (!TextUtils.isEmpty(configName) && !TextUtils.isEmpty(configKey)) {
                // 以覆盖方式写入配置
                SharedPreferences.Editor sharedata = context.getSharedPreferences(configName, Context.MODE_PRIVATE).edit();
                if (configValue == null) {
                    sharedata.remove(configKey);
                } else if (configValue instanceof Integer) {
                    sharedata.putInt(configKey, ((Integer) configValue).intValue());
                } else if (configValue instanceof String) {
                    sharedata.putString(configKey, (String) configValue);
                } else if (configValue instanceof Boolean) {
                    sharedata.putBoolean(configKey, ((Boolean) configValue).booleanValue());
                } else if (configValue instanceof Float) {
                    sharedata.putFloat(configKey, ((Float) configValue).floatValue());
                } else if (configValue instanceof Long) {
                    sharedata.putLong(configKey, ((Long) configValue).longValue());
                }
                try {
                    sharedata.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Whether a comma-terminated id list such as "myFocus" or "myFavourite" ("12,305,") holds id
     * as a whole entry, so 12 is not found in "112,".
     */
    public static boolean hasId(String ids, Object id) {
        // The leading comma makes the first entry look like the others: for "12,305," and 305 the
        // check is ",12,305,".contains(",305,"), true, while 5 looks for ",5," and fails.
        return ("," + ids).contains("," + id + ",");
    }

    /**
     * The comma-terminated id list without id's whole entries: "12,112,12," less 12 is "112,".
     */
    public static String removeId(String ids, Object id) {
        // The look-behind (?<![^,]) lets a match start only at the string's start or right after a
        // comma, so the "12," inside "112," stays; id's text becomes part of the pattern, e.g. 12
        // gives (?<![^,])12, .
        return ids.replaceAll("(?<![^,])" + id + ",", "");
    }
}
