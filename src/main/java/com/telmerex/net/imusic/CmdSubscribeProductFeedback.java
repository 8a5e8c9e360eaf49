/*
 * Message pair for subscribe_product_feedback: the request reports a productId with its payType as
 * text, and the response adds no fields.
 */
package com.telmerex.net.imusic;

/**
 * 订购支付结果反馈
 */
public class CmdSubscribeProductFeedback {
	public static final String cmdId = "subscribe_product_feedback";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		public String productId;
		public String payType;
	}

	public static class Response extends ResponseHeader {
	}
}
