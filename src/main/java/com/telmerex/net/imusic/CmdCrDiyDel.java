/*
 * Command "cr_diy_del" that deletes a DIY work; diyId is a boxed Long, so it stays null until it
 * is set.
 */
package com.telmerex.net.imusic;

/**
 * 删除DIY作品
 */
public class CmdCrDiyDel {
	public static final String cmdId = "cr_diy_del";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		public Long diyId;
	}

	public static class Response extends ResponseHeader {
	}
}
