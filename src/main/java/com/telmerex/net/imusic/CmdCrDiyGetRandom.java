/*
 * Command "cr_diy_get_random" that returns one random DIY work with its id, name, URL, author, and
 * the number of times it was set as ringback.
 */
package com.telmerex.net.imusic;

/**
 * 摇一摇：随机一首DIY作品
 */
public class CmdCrDiyGetRandom {
	public static final String cmdId = "cr_diy_get_random";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
	}

	public static class Response extends ResponseHeader {
		public long diyId;
		public String diyName;
		public String diyUrl;
		public String userName;
		public String userImg;
		public int crs;//设为彩铃的次数
	}
}
