/*
 * Plain data holder for the "cr_purchase_chinamobile_feedback" command with three string fields in
 * the request; the response adds nothing to its header.
 */
package com.telmerex.net.imusic;

/**交易记录提交s
 **/
public class CmdCrPurchaseChinamobileFeedback {
	public static final String cmdId = "cr_purchase_chinamobile_feedback";
	
	public Request request=new Request();
	public Response response=new Response();
	
	public static class Request extends RequestHeader{
		/**
		 * 交易成功状态
		 **/
		public String resid;
		/**
		 * 交易金额
		 **/
		public String price;
		/**
		 * 交易订单号
		 **/
		public String musicId;
	}
	
	public static class Response extends ResponseHeader{
		/**
		 * 无返回
		 **/
	}
	
}
