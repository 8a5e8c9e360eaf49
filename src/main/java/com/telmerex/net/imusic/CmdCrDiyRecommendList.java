/*
 * Command "cr_diy_recommend_list" that pages recommended ringtones by pageNum and maxRows,
 * returning them as a Ring list.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.Ring;

import java.util.List;

/**
 * DIY推荐铃声
 */
public class CmdCrDiyRecommendList {
	public static final String cmdId = "cr_diy_recommend_list";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		public int pageNum;
		public int maxRows;
	}

	public static class Response extends ResponseHeader {
		public List<Ring> resList;
	}
}
