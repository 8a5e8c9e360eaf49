/*
 * Message pair for hot_word_query: the request sends a keyword and a row cap, and the response
 * returns suggestion strings together with the keyword they belong to.
 */
package com.telmerex.net.imusic;

import java.util.List;

/**
 * 搜索联想词
 */
public class CmdHotWordQuery {
	public static final String cmdId = "hot_word_query";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		public String keyword;
		public int maxRows;
	}

	public static class Response extends ResponseHeader {
		public List<String> result;
		public String keyword;//对应的请求关键字
	}
}
