/*
 * Command "cr_diy_get_catolog" that pages DIY catalogs by page and size; the response holds the
 * Subject list and totalPage.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.Subject;

import java.util.List;

/**
 * DIY专题列表
 */
public class CmdCrDiyGetCatolog {
	public static final String cmdId = "cr_diy_get_catolog";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		public int page;
		public int size;
	}

	public static class Response extends ResponseHeader {
		public List<Subject> list;
		public int totalPage;
	}
}
