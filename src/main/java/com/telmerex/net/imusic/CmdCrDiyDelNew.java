/*
 * Command "cr_diy_del_new" that deletes a DIY work by a String diyId, with success reported as
 * resInfo "0".
 */
package com.telmerex.net.imusic;

/**
 * 删除DIY作品（resInfo为"0"表示成功）
 */
public class CmdCrDiyDelNew {
	public static final String cmdId = "cr_diy_del_new";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		public String diyId;
	}

	public static class Response extends ResponseHeader {
	}
}
