/*
 * Message pair for get_spree_list: an empty request, and a response holding the gift packs as a
 * list of SpreePage entries.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.SpreePage;

import java.util.List;

/**
 * 获取礼包列表
 */
public class CmdGetSpreeList {
	public static final String cmdId = "get_spree_list";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
	}

	public static class Response extends ResponseHeader {
		public List<SpreePage> spreeLists;
	}
}
