/*
 * Null-safe getters over org.json: each typed getter first checks the key with has and otherwise
 * returns the caller's default, so a JSON null value counts as missing. getBoolean also accepts
 * numbers, and a string overload parses text into an object or null.
 */
package com.telmerex.net.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 取JSON值的工具，json为null、无此键或值为null时返回默认值
 */
public class JSONUtil {

	private static boolean has(JSONObject json, String key) {
		// isNull is true for a JSON null, so {"a":null} counts as absent.
		return json != null && key != null && json.has(key) && !json.isNull(key);
	}

	public static String getString(JSONObject json, String key, String defValue) {
		// Once the key is present, optString converts any value to text, e.g. 5 becomes "5".
		return has(json, key) ? json.optString(key, defValue) : defValue;
	}

	public static int getInt(JSONObject json, String key, int defValue) {
		// optInt still falls back to defValue when the value is present but not numeric, such as
		// "abc".
		return has(json, key) ? json.optInt(key, defValue) : defValue;
	}

	public static long getLong(JSONObject json, String key, long defValue) {
		return has(json, key) ? json.optLong(key, defValue) : defValue;
	}

	public static boolean getBoolean(JSONObject json, String key, boolean defValue) {
		if (!has(json, key)) {
			return defValue;
		}
		Object value = json.opt(key);
		// Numbers are true when their int part is non-zero: 1 gives true, 0 gives false, and 0.5
		// truncates to 0 and gives false.
		if (value instanceof Number) {
			return ((Number) value).intValue() != 0;
		}
		// Other values go to optBoolean, which accepts a boolean or the text "true"/"false" and
		// otherwise returns defValue.
		return json.optBoolean(key, defValue);
	}

	public static JSONArray getJSONArray(JSONObject json, String key) {
		return has(json, key) ? json.optJSONArray(key) : null;
	}

	public static JSONObject getJSONObject(JSONObject json, String key) {
		return has(json, key) ? json.optJSONObject(key) : null;
	}

	/**
	 * 解析JSON文本，不是JSON对象时返回null
	 */
	public static JSONObject getJSONObject(String jsonString) {
		// Null or empty text skips the parse and returns null.
		if (jsonString == null || jsonString.length() == 0) {
			return null;
		}
		try {
			return new JSONObject(jsonString);
		} catch (JSONException e) {
			return null;
		}
	}
}
