/*
 * Message pair for res_play_notify: the request names the played resource with resId, resType and
 * parentId, and the response carries only the header.
 */
package com.telmerex.net.imusic;

/**
 * 资源播放次数上报
 */
public class CmdResPlayNotify {
	public static final String cmdId = "res_play_notify";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		public long resId;
		public int resType;
		public long parentId;
	}

	public static class Response extends ResponseHeader {
	}
}
