/*
 * Message pair for get_spree_detail: the request names a gift pack by its text spreeId, and the
 * response returns the claim terms, usage text, images and the rings it holds.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.Ring;

import java.util.List;

/**
 * 获取礼包详情
 */
public class CmdGetSpreeDetail {
	public static final String cmdId = "get_spree_detail";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		public String spreeId;
	}

	public static class Response extends ResponseHeader {
		public String requirement;//领取条件（HTML）
		public String useDesc;
		public String images;
		public List<Ring> rings;
	}
}
