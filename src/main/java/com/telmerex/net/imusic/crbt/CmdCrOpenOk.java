/*
 * Message pair for cr_open_ok; like CmdCrOpen, it sends and receives only the header fields.
 */
package com.telmerex.net.imusic.crbt;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;

/**
 * 确认开通彩铃
 */
public class CmdCrOpenOk {
	public static final String cmdId = "cr_open_ok";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
	}

	public static class Response extends ResponseHeader {
	}
}
