/*
 * Request and response shapes for "update_user_sex"; the request holds only the sex string and the
 * response adds nothing to ResponseHeader.
 */
package com.telmerex.net.imusic.newcmd;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;

public class CmdUpdateUserSex {
	public static final String cmdId="update_user_sex";

	public Request request=new Request();
	public Response response =new Response();

	public static class Request extends RequestHeader{
		public String sex;
    }

	public static class Response extends ResponseHeader{

    }
}
