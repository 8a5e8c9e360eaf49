/*
 * Holder for the "cr_purchase_verifycode" command whose request and response add no fields to
 * their headers.
 */
package com.telmerex.net.imusic;

/**一键购买中间步骤
 **/
public class CmdCrPurchaseVerifycode {
	public static final String cmdId = "cr_purchase_verifycode";
	
	public Request request=new Request();
	public Response response=new Response();
	
	public static class Request extends RequestHeader{
		
	}
	
	public static class Response extends ResponseHeader{
		
	}
	
}
