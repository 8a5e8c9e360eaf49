/*
 * Pairs with CmdCrOpenOk for cr_open_ok; here the request and response for cr_open add no fields
 * to their headers.
 */
package com.telmerex.net.imusic.crbt;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;

/**
 * 开通彩铃确认信息（resInfo）
 */
public class CmdCrOpen {
	public static final String cmdId = "cr_open";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
	}

	public static class Response extends ResponseHeader {
	}
}
