/*
 * Carries the "searchno_feedback" report of a search that found nothing. It sends the songer and
 * singer strings with the common request header, and the reply adds no fields.
 */
package com.telmerex.net.imusic;

/**
 * 搜索未命中上报
 */
public class CmdSearchnoFeedback {

	public final static String cmdId = "searchno_feedback";

	public Request request;
	public Response response;

	public CmdSearchnoFeedback() {
		request = new Request();
		response = new Response();
	}

	public static class Request extends RequestHeader {
		public String songer;
		public String singer;
	}

	public static class Response extends ResponseHeader {

	}
}
