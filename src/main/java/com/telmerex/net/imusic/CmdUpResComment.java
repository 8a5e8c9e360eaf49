/*
 * Message pair for up_res_comment: the request names the comment and the resource it belongs to,
 * and the response returns commentUpCount.
 */
package com.telmerex.net.imusic;

/**
 * 评论点赞
 */
public class CmdUpResComment {
	public static final String cmdId = "up_res_comment";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		public long commentId;
		public long resId;
		public int resType;
	}

	public static class Response extends ResponseHeader {
		public int commentUpCount;
	}
}
