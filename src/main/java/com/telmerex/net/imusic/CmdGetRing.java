/*
 * Message pair for get_ring: the request picks a resource by resId and resType, together with
 * kind, bitRate and parentId, and the response returns its full-download and listen links, song
 * and singer names, lyric and a list of pictures.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.PicInfo;

import java.util.List;

/**
 * 获取铃声信息（下载地址、歌词、图片）
 */
public class CmdGetRing {
	public static final String cmdId = "get_ring";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		public long resId;
		public int resType;//资源类型，5为铃声
		public int kind;
		public int bitRate;//码率
		public long parentId;
	}

	public static class Response extends ResponseHeader {
		public String fullDownloadUrl;//整曲下载地址
		public String fullListUrl;//试听地址
		public long resId;
		public String songer;//歌曲名
		public String singger;//歌手
		public String lyric;//歌词
		public List<PicInfo> pics;//图片
	}
}
