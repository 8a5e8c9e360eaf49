/*
 * Defines the "send_catalog_comment" command, whose response returns a page of CatalogComment
 * entries with paging counts.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.CatalogComment;

import java.util.List;

public class CmdSendCatalogComment {
	public final static String cmdId = "send_catalog_comment";
	public Request request;
	public Response response;
	
	public CmdSendCatalogComment() {
		request = new Request();
		response = new Response();
	}
	
	public static class Request extends RequestHeader {
		/**
		 * Defaults to 32 unless the caller overrides it; referId, being a primitive long, starts
		 * at 0.
		 */
		public Integer resType = 32;
		public Long resId;
		public String content;
		public long referId;
		public Integer headID;
	}
	
	
    public static class Response extends ResponseHeader {
    	public List<CatalogComment> list;
    	public Integer pageNum;//当前页数
    	public Integer totalPage;//总页数
		public Integer totalRows;
    }
}
