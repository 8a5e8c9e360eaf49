/*
 * Message pair for cr_set_playmode: the request sends a single int playmode code, and the response
 * adds no fields to ResponseHeader.
 */
package com.telmerex.net.imusic.crbt;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;

/**
 * 设置彩铃播放模式
 */
public class CmdCrSetPlaymode {
	public static final String cmdId = "cr_set_playmode";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		public int playmode;
	}

	public static class Response extends ResponseHeader {
	}
}
