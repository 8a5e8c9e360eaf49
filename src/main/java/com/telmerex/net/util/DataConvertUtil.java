/*
 * Turns request parameter values into text and joins a map of them into a URL-encoded query
 * string.
 */
package com.telmerex.net.util;

import java.net.URLEncoder;
import java.util.Map;

public class DataConvertUtil {

	/**
	 * 请求参数的文本值：null为空串，字节数组为Base64
	 */
	public static String getStringValue(Object value) {
		if (value == null) {
			return "";
		}
		// A byte array would otherwise print as an object reference, so its contents go through
		// Base64.
		if (value instanceof byte[]) {
			return new BASE64Encoder().encode((byte[]) value);
		}
		return value.toString();
	}

	/**
	 * 转为GET参数串，如 a=x+y&b=1
	 */
	public static String mapToGetParams(Map<String, Object> params) {
		StringBuilder sb = new StringBuilder();
		if (params == null) {
			return "";
		}
		// Pairs follow the map's iteration order, and keys are appended without encoding.
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			// An ampersand goes before every pair except the first.
			if (sb.length() > 0) {
				sb.append('&');
			}
			try {
				// URLEncoder turns spaces into + and other reserved characters into percent
				// escapes.
				sb.append(entry.getKey()).append('=')
						.append(URLEncoder.encode(getStringValue(entry.getValue()), "utf-8"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
}
