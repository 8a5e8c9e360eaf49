/*
 * Plain data for the user_sms_login command: the request adds phone and verification code to the
 * shared header, and the response carries the user record; neither half defines JSON methods here.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.UserInfo;

/**
 * @ClassName: CmdUserSmsLogin
 * @Description: 短信登录
 */
public class CmdUserSmsLogin {
	public static final String cmdId = "user_sms_login";

	public static class Request extends RequestHeader{
		public String phone;// 电话号码
		public String verifycode;// 验证码
	}

	public static class Response extends ResponseHeader{
		public UserInfo userInfo;// 用户信息
	}
	
	public Request request = new Request();
	
	public Response response = new Response();
}
