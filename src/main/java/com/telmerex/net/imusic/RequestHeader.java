/*
 * Shared header fields inherited by command requests, filled from NetConfig at construction and
 * written to or read from JSON by the header methods. Field initializers run before the
 * constructor, so "2.0" and "json" remain only when NetConfig is not yet initialized.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.Log;
import com.telmerex.net.NetConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestHeader {

	public String protocolCode = "2.0";
	public String method;
	public int sid;
	public String sessionId;
	public String format = "json";
	public String networkType;// 联网方式
	public String imsi;// 用户手机对应的IMSI号码[可选]
	public String sign;//签名
	

	/**
	 * 从联网参数的配置类中获取必要的值
	 *
	 */
	public void setNetConfig() {
		if (!NetConfig.isInit()) {
			Log.error("联网参数初始化， RequestHeader 默认构造函数中初始化属性时netconfig 为null，请确保在联网之前，联网相关的配置已被初始化");
			return;
		}
		// The fallbacks passed here differ from the field initializers, for example "0" for
		// protocolCode instead of "2.0".
		protocolCode = NetConfig.getStringConfig("protocolCode", "0");
		sid = NetConfig.getIntConfig("sid", 0);
		sessionId = NetConfig.getStringConfig("sessionId", "0");
		format = NetConfig.getStringConfig("format", "json");
		networkType = NetConfig.getStringConfig("networkType", "");
		imsi = NetConfig.getStringConfig("imsi", null);
		sign = NetConfig.getStringConfig("sign", "");
	}

	public RequestHeader() {
		setNetConfig();
	}


	/**
	 * Writes all eight header keys; null fields such as an unset imsi are dropped by put.
	 */
	public JSONObject headerToJSON(JSONObject json) {
		if (json == null) {
			json = new JSONObject();
		}
		try {
			json.put("protocolCode", protocolCode);
			json.put("method", method);
			json.put("sid", sid);
			json.put("sessionId", sessionId);
			json.put("format", format);
			json.put("networkType", networkType);
			json.put("imsi", imsi);
			json.put("sign", sign);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public void headerFromJSON(JSONObject json) {
		if (json == null) {
			return;
		}
		// optString and optInt overwrite every header field, so a key missing from the JSON sets
		// its field to "" or 0 and discards the NetConfig value.
		protocolCode = json.optString("protocolCode");
		method= json.optString("method");
		sid= json.optInt("sid");
		sessionId= json.optString("sessionId");
		format= json.optString("format");
		networkType= json.optString("networkType");
		imsi= json.optString("imsi");
		sign= json.optString("sign");

	}
}
