/*
 * Pairs the cr_diy_send_zan command id with a request naming a DIY work by diyId and a response
 * carrying the returned zanNum.
 */
package com.telmerex.net.imusic;

/**
 * 给DIY作品点赞
 */
public class CmdCrDiySendZan {
	public static final String cmdId = "cr_diy_send_zan";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		public long diyId;
	}

	public static class Response extends ResponseHeader {
		public int zanNum;
	}
}
