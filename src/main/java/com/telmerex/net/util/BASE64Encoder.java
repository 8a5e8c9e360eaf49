/*
 * Turns bytes into single-line Base64 text through android.util.Base64; null input returns null.
 */
package com.telmerex.net.util;

/**
 * Base64编码（不换行），用于请求中的文件与字节数据
 */
public class BASE64Encoder {
	public String encode(byte[] data) {
		if (data == null) {
			return null;
		}
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}
