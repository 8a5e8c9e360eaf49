/*
 * Message pair for cr_purchase_ok: its request carries the same single resId field as
 * CmdCrPurchase, and the response adds no fields.
 */
package com.telmerex.net.imusic.crbt;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;

/**
 * 确认订购彩铃
 */
public class CmdCrPurchaseOk {
	public static final String cmdId = "cr_purchase_ok";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		public long resId;
	}

	public static class Response extends ResponseHeader {
	}
}
