/*
 * Request and response shapes for "update_user_tag"; the request sends a tags string with type
 * defaulting to 2, and the response adds no fields.
 */
package com.telmerex.net.imusic.newcmd;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;

public class CmdUpdateUserTag {
	public static final String cmdId="update_user_tag";

	public Request request=new Request();
	public Response response =new Response();

	public static class Request extends RequestHeader{
		public String tags;
		public int type=2;
    }

	public static class Response extends ResponseHeader{

    }
}
