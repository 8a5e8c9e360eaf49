/*
 * Defines the user_sign_in command, sent with POST; its request adds no body fields to the shared
 * header, and its response carries the user record.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.element.UserInfo;

import org.json.JSONObject;

/**
 * @ClassName: CmdUserSignIn
 * @Description: 签到
 */
public class CmdUserSignIn {
	public static final String cmdId = "user_sign_in";
	public static final String reqMethod = "POST";

	public static class Request extends RequestHeader implements JSONAble {
		@Override
		public JSONObject toJSON(JSONObject json) {
			return null;
		}
		@Override
		public void fromJSON(JSONObject json) {
		}
	}

	public static class Response extends ResponseHeader{

		public UserInfo userInfo;//用户信息
	}
	
	public Request request = new Request();
	
	public Response response = new Response();
}
