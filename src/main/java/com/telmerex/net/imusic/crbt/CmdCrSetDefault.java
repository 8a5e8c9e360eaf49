/*
 * Message pair for cr_set_default: the request names the ring to set by resId, and the response
 * adds nothing to ResponseHeader.
 */
package com.telmerex.net.imusic.crbt;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;

/**
 * 设置默认彩铃
 */
public class CmdCrSetDefault {
	public static final String cmdId = "cr_set_default";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		public long resId;
	}

	public static class Response extends ResponseHeader {
	}
}
