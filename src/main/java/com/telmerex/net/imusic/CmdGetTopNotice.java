/*
 * Message pair for get_top_notice: an empty request, and a response holding a type code together
 * with content, action and param strings.
 */
package com.telmerex.net.imusic;

/**
 * 获取顶部公告
 */
public class CmdGetTopNotice {
	public static final String cmdId = "get_top_notice";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
	}

	public static class Response extends ResponseHeader {
		public int type;//0无，1动作，2网页，3热门详情
		public String content;
		public String action;
		public String param;
	}
}
