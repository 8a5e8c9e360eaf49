/*
 * Plain data holder for the "cr_purchase_batch" command: the request names one ring by id, and the
 * response returns the ring list plus three 0/1 status flags. No conversion code is defined here.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.WildRing;

import java.util.List;

/**一键购买
 **/
public class CmdCrPurchaseBatch {
	public static final String cmdId = "cr_purchase_batch";
	
	public Request request=new Request();
	public Response response=new Response();
	
	public static class Request extends RequestHeader{
		/**
		 * 7日彩铃ID
		 **/
		public long resId;
	}

	public static class Response extends ResponseHeader{
		/**
		 * 所有彩铃
		 **/
		public List<WildRing> ringList;
		/**
		 * 当前可用网络标识：0=不可用，1=可用
		 **/
		public int networkFlag;
		/**
		 * 通用彩铃用户标识：0=新用户，1=老用户
		 **/
		public int crExists;
		/**
		 * 通用彩铃开通状态：0=用户未开通，1=用户已开通
		 **/
		public int crOpen;
	}
	
}
