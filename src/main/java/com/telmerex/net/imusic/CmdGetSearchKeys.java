/*
 * Message pair for get_search_keys: an empty request, and a list of keyword strings in the reply.
 */
package com.telmerex.net.imusic;

import java.util.List;

/**
 * 获取搜索分类关键词
 */
public class CmdGetSearchKeys {
	public static final String cmdId = "get_search_keys";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
	}

	public static class Response extends ResponseHeader {
		public List<String> searchKindList;
	}

	/**
	 * Returns the static cmdId through an instance method.
	 */
	public String getMarkId() {
		return cmdId;
	}
}
