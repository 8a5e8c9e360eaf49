package com.telmerex.net.util;

import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 摘要与签名，结果均为小写十六进制
 */
public class SecurityUtil {

	public static String getMD5String(String str) {
		if (str == null) {
			return null;
		}
		try {
			return getMD5String(str.getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String getMD5String(byte[] data) {
		if (data == null) {
			return null;
		}
		try {
			return toHex(MessageDigest.getInstance("MD5").digest(data));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 与PHP的hash_hmac相同：algorithm如"HmacSHA1"
	 */
	public static String hash_hmac(String algorithm, String data, String key) {
		try {
			Mac mac = Mac.getInstance(algorithm);
			mac.init(new SecretKeySpec(key.getBytes("UTF-8"), algorithm));
			return toHex(mac.doFinal(data.getBytes("UTF-8")));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}
}
