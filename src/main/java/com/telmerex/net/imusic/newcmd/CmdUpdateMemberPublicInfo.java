/*
 * Request and response shapes for "update_member_public_info"; the request carries name, sex,
 * constellation and birthday as strings, and the response adds no fields to ResponseHeader.
 */
package com.telmerex.net.imusic.newcmd;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;

public class CmdUpdateMemberPublicInfo {
	public static final String cmdId="update_member_public_info";

	public Request request=new Request();
	public Response response =new Response();

	public static class Request extends RequestHeader{
		public String name;
		public String sex;
		public String constellation;
		public String birthday;
    }

	public static class Response extends ResponseHeader{

    }

}
