/*
 * Command "cr_diy_cmd_get_catlog_songs" that pages the songs of one catalog by catalogId, page and
 * size; the response returns the song list and a count.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.Song;

import java.util.List;

/**
 * DIY专题下的歌曲
 */
public class CmdCrDiyCmdGetCatlogSongs {
	public static final String cmdId = "cr_diy_cmd_get_catlog_songs";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		public int page;
		public int size;
		public String catalogId;
	}

	public static class Response extends ResponseHeader {
		public List<Song> songlist;
		public int count;
	}
}
