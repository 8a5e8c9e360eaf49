/*
 * Holds the request and response for cr_diy_sms_subscrible: the request adds nothing beyond
 * RequestHeader, and the reply carries a DialogElement in result.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.DialogElement;

/**
 * DIY彩铃短信订购
 */
public class CmdCrDiySmsSubscrible {
	public static final String cmdId = "cr_diy_sms_subscrible";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
	}

	public static class Response extends ResponseHeader {
		public DialogElement result;
	}
}
