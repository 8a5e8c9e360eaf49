/*
 * Message pair for get_album_share_url: the request names the share target and the album by id and
 * type, and the response returns the links, title, text and picture used to build a share.
 */
package com.telmerex.net.imusic;

/**
 * 获取专辑（图集）分享地址
 */
public class CmdGetAlbumShareUrl {
	public static final String cmdId = "get_album_share_url";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		public String source;//分享目标
		public long albumId;
		public int albumType;//1专辑，82图片，83视频，84表情
	}

	public static class Response extends ResponseHeader {
		public String shareClientDownUrl;
		public String shareUrl;
		public String album;
		public String content;//可含#input#
		public String pic;
	}
}
