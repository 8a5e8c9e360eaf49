/*
 * Holds the request and response data for the catalog comments command; the request defaults to 30
 * rows and resType 32, and neither half has JSON conversion here.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.CatalogComment;

import java.util.List;

public class CmdGetCatalogComments {
	public static final String cmdId = "get_catalog_comments"; // 指令ID
	public Request request = new Request();
	public Response response = new Response();
	
	public static class Request extends RequestHeader {
		public Long resId;
		public Integer maxRows = 30;
		public Integer resType = 32;
		public Integer pageNum;
	}

	public static class Response extends ResponseHeader {
		public List<CatalogComment> list;
		public Integer pageNum;
		public Integer totalPage;
		public Integer totalRows;
	}

}
