/*
 * Message pair for get_sms_verifycode: the request gives the phone and a purpose flag; the
 * response carries only the header.
 */
package com.telmerex.net.imusic;

/**
 * 获取短信验证码
 */
public class CmdGetSmsVerifycode {
	public static final String cmdId = "get_sms_verifycode";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		public String phone;
		public int flag;//1注册，2找回密码，3绑定手机
	}

	public static class Response extends ResponseHeader {
	}
}
