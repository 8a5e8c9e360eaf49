/*
 * Message pair for subscribe_product: the request names the product with a numeric priceId and a
 * source, and the response returns a DialogElement in result.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.DialogElement;

/**
 * 订购产品
 */
public class CmdSubscribeProduct {
	public static final String cmdId = "subscribe_product";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		public int priceId;
		public String source;
		public String productId;
	}

	public static class Response extends ResponseHeader {
		public DialogElement result;
	}
}
