/*
 * Plain data holder for the "cr_purchase_batch_ok" command, carrying the phone, the user's entered
 * code and the ring id; the response adds nothing to its header.
 */
package com.telmerex.net.imusic;

/**一键购买中间步骤
 **/
public class CmdCrPurchaseBatchOk {
	public static final String cmdId = "cr_purchase_batch_ok";
	
	public Request request=new Request();
	public Response response=new Response();
	
	public static class Request extends RequestHeader{
		/**
		 * 号码
		 **/
		public String phone;
		/**
		 * 用户填写的验证码
		 **/
		public String code;
		/**
		 * 7日彩铃resId
		 **/
		public long resId;
	}
	
	public static class Response extends ResponseHeader{
	}
	
}
