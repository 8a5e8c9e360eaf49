/*
 * Command "cr_diy_config" that sets a resource as ringback by resId, startTime and endTime; the
 * response adds nothing to ResponseHeader.
 */
package com.telmerex.net.imusic;

/**
 * 设置DIY彩铃
 */
public class CmdCrDiyConfig {
	public static final String cmdId = "cr_diy_config";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		public long resId;
		public int startTime;
		public int endTime;
	}

	public static class Response extends ResponseHeader {
	}
}
