/*
 * Message pair for cr_logff: the request carries only a password, and the response adds nothing to
 * its header.
 */
package com.telmerex.net.imusic.crbt;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;

/**
 * 关闭彩铃
 */
public class CmdCrLogff {
	public static final String cmdId = "cr_logff";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		public String password;
	}

	public static class Response extends ResponseHeader {
	}
}
