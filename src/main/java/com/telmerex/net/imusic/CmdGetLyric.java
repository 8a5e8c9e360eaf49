/*
 * Message pair for get_lyric, which looks lyrics up by song_name and singer_name rather than by a
 * resource id; the reply is the lyric text.
 */
package com.telmerex.net.imusic;

/**
 * 获取歌词
 */
public class CmdGetLyric {
	public static final String cmdId = "get_lyric";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		public String song_name;
		public String singer_name;
	}

	public static class Response extends ResponseHeader {
		public String lyric;
	}
}
