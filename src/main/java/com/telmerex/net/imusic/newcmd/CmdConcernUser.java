/*
 * Ties the concern_user command id to a request naming the target user by userNewMemberId. The
 * response is header-only, so success shows only through ResponseHeader.
 */
package com.telmerex.net.imusic.newcmd;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;

public class CmdConcernUser {
	/**
	 * 关注他人主页
	 *
	 */
	    public static final String cmdId = "concern_user";

	    public Request request = new Request();
	    public Response response = new Response();

	    public static class Request extends RequestHeader {
		   public String userNewMemberId;//关注的目标用户，
	    }
	
	    public static class Response extends ResponseHeader {
	    }
	    
	    public String getMarkId(){
			return cmdId;
		}
}
