/*
 * Holds network settings in one static map that init builds in three layers: trimmed values from
 * the assets properties file, then device values (client version, ua when empty, screen size),
 * then saved SharedPreferences entries. Each layer overrides the ones before it, and imsi is
 * written last. Typed getters convert stored text, numbers and booleans, falling back to defaults.
 * setConfig updates the map and can persist the change. getIMSI and getIMEI use hardware IDs when
 * READ_PHONE_STATE is granted and fall back otherwise.
 */
package com.telmerex.net;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 联网参数配置。默认值取自assets/netconfig.properties，服务端下发（user_authorize的config）
 * 或运行中保存的值存于SharedPreferences，启动时覆盖默认值。
 */
public class NetConfig {
	private static final String ASSET_FILE = "netconfig.properties";
	private static final String PREFS = "netconfig";
	/**
	 * Starts with an underscore so that init skips it when copying saved entries into configs.
	 */
	private static final String KEY_LOCAL_IMSI = "_localImsi";

	/**
	 * Values can be Strings from properties or prefs, Integers for screen size, or whatever
	 * setConfig stored; the typed getters handle each of these.
	 */
	private static final Map<String, Object> configs = new HashMap<String, Object>();
	private static Context appContext;
	private static boolean isInit = false;

	public static synchronized void init(Context context) {
		if (context == null) {
			return;
		}
		// Keeps the application context when there is one, otherwise the given context.
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// 1.默认配置
		Properties props = new Properties();
		InputStream in = null;
		try {
			in = appContext.getAssets().open(ASSET_FILE);
			props.load(in);
		} catch (Exception e) {
			// A missing or unreadable asset is only logged; init goes on with device and saved
			// values.
			Log.error("can't read assets/" + ASSET_FILE + ": " + e);
		} finally {
			try {
				if (in != null) in.close();
			} catch (Exception e) {
			}
		}
		for (String key : props.stringPropertyNames()) {
			// Values are trimmed, so a line "a = 5 " is stored as "5". getProperty is non-null
			// here because the keys come from stringPropertyNames.
			configs.put(key, props.getProperty(key).trim());
		}
		// 2.设备参数
		try {
			configs.put("clientVer", appContext.getPackageManager()
					.getPackageInfo(appContext.getPackageName(), 0).versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A ua from the assets file takes precedence over the generated manufacturer and model
		// string.
		if (TextUtils.isEmpty((String) configs.get("ua"))) {
			configs.put("ua", Build.MANUFACTURER + " " + Build.MODEL);
		}
		DisplayMetrics dm = appContext.getResources().getDisplayMetrics();
		configs.put("screenWidth", dm.widthPixels);
		configs.put("screenHeight", dm.heightPixels);
		// 3.保存过的配置
		Map<String, ?> saved = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getAll();
		// Saved values replace asset and device entries with the same key; for example, a saved ua
		// replaces both the asset value and the generated one.
		for (Map.Entry<String, ?> entry : saved.entrySet()) {
			if (!entry.getKey().startsWith("_")) {
				configs.put(entry.getKey(), entry.getValue());
			}
		}
		// Written after the saved values, so a saved imsi entry never takes effect; getIMSI may
		// also save a generated fallback ID.
		configs.put("imsi", getIMSI(appContext));
		// Set even when the asset could not be read, so isInit only tells that init ran with a
		// non-null context.
		isInit = true;
	}

	public static boolean isInit() {
		return isInit;
	}

	/**
	 * True only when an active network is connected or connecting; a missing service, no active
	 * network or any exception gives false.
	 */
	public static boolean isNetworkConnectivity(Context context) {
		if (context == null) {
			return false;
		}
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
			return info != null && info.isConnectedOrConnecting();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Locks on the class, like init and setConfig, because the HashMap is not thread-safe.
	 */
	public static synchronized Object getConfig(String key) {
		return configs.get(key);
	}

	public static String getStringConfig(String key, String defValue) {
		Object value = getConfig(key);
		return value == null ? defValue : value.toString();
	}

	/**
	 * Numbers are narrowed with intValue, so a Long beyond int range is truncated; text is trimmed
	 * and parsed, so " 12 " gives 12, while "12.5" gives defValue.
	 */
	public static int getIntConfig(String key, int defValue) {
		Object value = getConfig(key);
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		try {
			return value == null ? defValue : Integer.parseInt(value.toString().trim());
		} catch (NumberFormatException e) {
			return defValue;
		}
	}

	public static long getLongConfig(String key, long defValue) {
		Object value = getConfig(key);
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		try {
			return value == null ? defValue : Long.parseLong(value.toString().trim());
		} catch (NumberFormatException e) {
			return defValue;
		}
	}

	/**
	 * Accepts "true" or "false" in any case, and "1" or "0"; any other text, such as "yes", gives
	 * defValue.
	 */
	public static boolean getBooleanConfig(String key, boolean defValue) {
		Object value = getConfig(key);
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		if (value == null) {
			return defValue;
		}
		String str = value.toString().trim();
		if ("true".equalsIgnoreCase(str) || "1".equals(str)) {
			return true;
		}
		if ("false".equalsIgnoreCase(str) || "0".equals(str)) {
			return false;
		}
		return defValue;
	}

	/**
	 * JSON值以文本保存；null删除该项。persist为true时写入SharedPreferences。
	 */
	public static synchronized void setConfig(String key, Object value, boolean persist) {
		if (key == null) {
			return;
		}
		// JSON values are stored as text, so getConfig later returns a String, not the JSON
		// object.
		if (value instanceof JSONObject || value instanceof JSONArray) {
			value = value.toString();
		}
		if (value == null) {
			configs.remove(key);
		} else {
			configs.put(key, value);
		}
		// If there is no appContext, because setConfig ran before init with no context, the change
		// stays in memory and is lost when the process ends.
		if (persist && appContext != null) {
			SharedPreferences.Editor editor = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
			if (value == null) {
				editor.remove(key);
			} else if (value instanceof Integer) {
				editor.putInt(key, (Integer) value);
			} else if (value instanceof Long) {
				editor.putLong(key, (Long) value);
			} else if (value instanceof Boolean) {
				editor.putBoolean(key, (Boolean) value);
			} else {
				editor.putString(key, value.toString());
			}
			// apply writes to disk asynchronously; the in-memory map has already been updated
			// above.
			editor.apply();
		}
	}

	/**
	 * Lets callers persist a value before init by recording their context as appContext; an
	 * existing appContext is kept.
	 */
	public static void setConfig(Context context, String key, Object value, boolean persist) {
		if (appContext == null && context != null) {
			appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		}
		setConfig(key, value, persist);
	}

	private static boolean hasPhonePermission(Context context) {
		return context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
				== PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * 有权限时取SIM卡的IMSI，否则用首次生成并保存的15位数字；从不为null。
	 */
	public static String getIMSI(Context context) {
		if (context == null) {
			context = appContext;
		}
		if (context == null) {
			return "";
		}
		String imsi = null;
		try {
			if (hasPhonePermission(context)) {
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				imsi = tm == null ? null : tm.getSubscriberId();
			}
		} catch (Exception e) {
			imsi = null;
		}
		// An empty subscriber ID (no permission, no SIM or an exception) falls back to a random
		// 15-digit ID created once per app data and saved under KEY_LOCAL_IMSI.
		if (TextUtils.isEmpty(imsi)) {
			SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			imsi = sp.getString(KEY_LOCAL_IMSI, null);
			if (TextUtils.isEmpty(imsi)) {
				StringBuilder sb = new StringBuilder();
				Random random = new Random();
				// Each digit is 0 to 9, so the ID is always exactly 15 characters long and may
				// start with 0.
				for (int i = 0; i < 15; i++) {
					sb.append(random.nextInt(10));
				}
				imsi = sb.toString();
				// commit writes synchronously, so the ID is stored before it is returned; clearing
				// app data creates a new one.
				sp.edit().putString(KEY_LOCAL_IMSI, imsi).commit();
			}
		}
		return imsi;
	}

	/**
	 * 有权限时取设备IMEI，否则取ANDROID_ID；取不到时为空串。
	 */
	public static String getIMEI(Context context) {
		if (context == null) {
			return "";
		}
		String imei = null;
		try {
			if (hasPhonePermission(context)) {
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				imei = tm == null ? null : tm.getDeviceId();
			}
		} catch (Exception e) {
			imei = null;
		}
		if (TextUtils.isEmpty(imei)) {
			// ANDROID_ID is the fallback; if it is also null, the method returns an empty string.
			imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return imei == null ? "" : imei;
	}
}
