/*
 * Message pair for get_mobile: the request adds client identity fields (ua, clientVer, imei,
 * platformId) to RequestHeader, and the response returns the number in mobile.
 */
package com.telmerex.net.imusic;

/**
 * 获取本机手机号
 */
public class CmdGetMobile {
	public static final String cmdId = "get_mobile";

	public Request request = new Request();
	public Response response = new Response();

	/**
	 * imsi取自RequestHeader。
	 */
	public static class Request extends RequestHeader {
		public String ua;
		public String clientVer;
		public String imei;
		public int platformId;//平台:1:Android;2:IOS平台
	}

	public static class Response extends ResponseHeader {
		public String mobile;
	}
}
