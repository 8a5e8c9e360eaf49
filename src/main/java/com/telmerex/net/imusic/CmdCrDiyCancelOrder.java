/*
 * Command "cr_diy_cancel_order" for cancelling the DIY ringback subscription; the request and
 * response add no fields to their headers.
 */
package com.telmerex.net.imusic;

/**
 * 退订DIY彩铃
 */
public class CmdCrDiyCancelOrder {
	public static final String cmdId = "cr_diy_cancel_order";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
	}

	public static class Response extends ResponseHeader {
	}
}
