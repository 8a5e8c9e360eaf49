/*
 * Request and response shapes for "user_head_zan"; the request carries mid and nickName strings,
 * and the response adds no fields to ResponseHeader.
 */
package com.telmerex.net.imusic.newcmd;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;

public class CmdUserHeadZan {
	public static final String cmdId="user_head_zan";

	public Request request=new Request();
	public Response response =new Response();

	public static class Request extends RequestHeader{
		public String mid;
		public String nickName;
    }

	public static class Response extends ResponseHeader{

    }
}
