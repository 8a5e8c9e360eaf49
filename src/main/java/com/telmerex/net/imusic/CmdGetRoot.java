/*
 * Message pair for get_root whose request and response add no fields to their headers.
 */
package com.telmerex.net.imusic;

/**
 * 获取根目录
 */
public class CmdGetRoot {
	public static final String cmdId = "get_root";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
	}

	public static class Response extends ResponseHeader {
	}
}
