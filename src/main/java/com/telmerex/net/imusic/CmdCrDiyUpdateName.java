/*
 * Message pair for cr_diy_update_name: the request carries the work's diyId and the new diyName,
 * and the response carries only a status code.
 */
package com.telmerex.net.imusic;

/**
 * 修改DIY作品名称
 */
public class CmdCrDiyUpdateName {
	public static final String cmdId = "cr_diy_update_name";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		public long diyId;
		public String diyName;
	}

	public static class Response extends ResponseHeader {
		public int status;//1成功
	}
}
