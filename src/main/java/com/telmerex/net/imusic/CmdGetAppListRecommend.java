/*
 * Message pair for get_app_list_recommend: a paged request with page and maxRows, and a response
 * holding the recommended apps as App elements, each a ResBase subtype.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.App;

import java.util.List;

/**
 * 获取推荐应用列表
 */
public class CmdGetAppListRecommend {
	public static final String cmdId = "get_app_list_recommend";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		public int page;
		public int maxRows;
	}

	public static class Response extends ResponseHeader {
		public List<App> apps;
	}
}
