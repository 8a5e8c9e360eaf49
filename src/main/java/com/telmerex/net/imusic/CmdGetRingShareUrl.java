/*
 * Message pair for get_ring_share_url: the request gives the share target and the ring by resId
 * and resType, and the response returns client download, music and share links with song, singer,
 * text and picture.
 */
package com.telmerex.net.imusic;

/**
 * 获取铃声分享地址
 */
public class CmdGetRingShareUrl {
	public static final String cmdId = "get_ring_share_url";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		public String source;//分享目标
		public long resId;
		public int resType;
	}

	public static class Response extends ResponseHeader {
		public String shareClientDownUrl;
		public String musicUrl;
		public String shareUrl;
		public String song;
		public String singer;
		public String content;//可含#input#
		public String pic;
	}
}
