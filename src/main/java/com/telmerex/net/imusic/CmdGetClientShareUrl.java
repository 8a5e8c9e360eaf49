/*
 * Message pair for get_client_share_url: the request gives only the share target, and the response
 * returns the download and web links plus the title, text and picture for sharing the client
 * itself.
 */
package com.telmerex.net.imusic;

/**
 * 获取客户端分享地址
 */
public class CmdGetClientShareUrl {
	public static final String cmdId = "get_client_share_url";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		public String source;//分享目标
	}

	public static class Response extends ResponseHeader {
		public String shareClientDownUrl;
		public String shareWebUrl;
		public String shareClientTitle;
		public String shareClientText;//可含#input#
		public String shareClientPic;
	}
}
