/*
 * Request and response shapes for "verify_user_head_zan": the request sends a mid string and the
 * response returns an int result.
 */
package com.telmerex.net.imusic.newcmd;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;

public class CmdVerifyUserHeadZan {
	public static final String cmdId="verify_user_head_zan";

	public Request request=new Request();
	public Response response =new Response();

	public static class Request extends RequestHeader{
		public String mid;
    }

	public static class Response extends ResponseHeader{
		public int result;
    }
}
