/*
 * Common result fields of command responses, with helpers that write them into or read them from a
 * JSON object.
 */
package com.telmerex.net.imusic;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 响应头
 * *
 * 错误码(0,成功;-1,登陆超时;1,用户不存在;2,密码错误;3,信_站超限;4,数据库操作失败)
 */
public class ResponseHeader {

	/**
	 * 错误码(0,成功;-1,登陆超时;1,用户不存在;2,密码错误;3,信_站超限;4,数据库操作失败)
	 */
	public String resCode;
	public String resInfo;// 错误提示消息，请务必展示给用户后再执行后续业务逻辑
	public String nextHtml;// 带动作类型的网页,服务端下发的页面地址
	public String nextCommand;// 下一个动作的命令

	public JSONObject headerToJSON(JSONObject json) {
		if (json == null) {
			json = new JSONObject();
		}
		try {
			json.put("resCode", resCode);
			json.put("resInfo", resInfo);
			json.put("nextHtml", nextHtml);
			json.put("nextCommand", nextCommand);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	public void headerFromJSON(JSONObject json) {
		if (json == null) {
			return;
		}
		// A missing resCode defaults to "0", which the code list above gives as success; the other
		// fields become the empty string when absent.
		resCode=json.optString("resCode","0");
		resInfo=json.optString("resInfo");
		nextHtml=json.optString("nextHtml");
		nextCommand=json.optString("nextCommand");
	}
	
}
