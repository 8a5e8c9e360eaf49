/*
 * Command "cr_diy_get_finds" that pages discovered DIY works by pageNum and maxRows; the response
 * holds the DiyProduct list with pageNum, totalRows and totalPage.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.DiyProduct;

import java.util.List;

/**
 * 发现DIY作品
 */
public class CmdCrDiyGetFinds {
	public static final String cmdId = "cr_diy_get_finds";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		public int pageNum;
		public int maxRows;
	}

	public static class Response extends ResponseHeader {
		public List<DiyProduct> list;
		public int totalRows;
		public int pageNum;
		public int totalPage;
	}
}
