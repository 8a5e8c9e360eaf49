/*
 * Message pair for get_mobile_default_cr: one request can ask about several numbers at once, and
 * the response returns the results as a list of Pengyou.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.Pengyou;

import java.util.List;

/**
 * 获取好友的默认彩铃
 */
public class CmdGetMobileDefaultCr {
	public static final String cmdId = "get_mobile_default_cr";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		public String phones;//手机号，逗号分隔
	}

	public static class Response extends ResponseHeader {
		public List<Pengyou> result;
	}
}
