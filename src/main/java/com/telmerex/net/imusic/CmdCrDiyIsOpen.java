/*
 * Command "cr_diy_is_open" that returns 0 or 1 flags for whether ringback and DIY ringback are
 * open, plus whether the order can be cancelled.
 */
package com.telmerex.net.imusic;

/**
 * 查询彩铃与DIY彩铃的开通状态
 */
public class CmdCrDiyIsOpen {
	public static final String cmdId = "cr_diy_is_open";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
	}

	public static class Response extends ResponseHeader {
		public int crOpen;//彩铃：0未开通，1已开通
		public int crDiyOpen;//DIY彩铃：0未开通，1已开通
		public int canCancelOrder;//1可退订
	}
}
