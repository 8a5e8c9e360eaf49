/*
 * Message pair for get_update in which neither the request nor the response adds anything to its
 * header.
 */
package com.telmerex.net.imusic;

/**
 * 检查客户端升级（升级信息实际随user_authorize的newerApp下发）
 */
public class CmdGetUpdate {
	public static final String cmdId = "get_update";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
	}

	public static class Response extends ResponseHeader {
	}
}
