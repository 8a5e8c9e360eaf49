/*
 * Command "cr_diy_send_listen" that reports a listen to the DIY work given by diyId; the response
 * adds no fields to ResponseHeader.
 */
package com.telmerex.net.imusic;

/**
 * DIY作品收听上报
 */
public class CmdCrDiySendListen {
	public static final String cmdId = "cr_diy_send_listen";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		public long diyId;
	}

	public static class Response extends ResponseHeader {
	}
}
