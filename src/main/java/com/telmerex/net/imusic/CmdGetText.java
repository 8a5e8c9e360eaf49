/*
 * Message pair for get_text: the request names a text resource by resId and resType, and the
 * response adds no fields.
 */
package com.telmerex.net.imusic;

/**
 * 获取文本资源
 */
public class CmdGetText {
	public static final String cmdId = "get_text";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		public long resId;
		public int resType;
	}

	public static class Response extends ResponseHeader {
	}
}
