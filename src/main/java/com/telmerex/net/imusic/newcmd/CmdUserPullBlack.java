/*
 * Request and response shapes for "user_pull_black"; the request holds one userMid string and the
 * response adds no fields.
 */
package com.telmerex.net.imusic.newcmd;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;

public class CmdUserPullBlack {
	public static final String cmdId="user_pull_black";

	public Request request=new Request();
	public Response response =new Response();
	public static class Request extends RequestHeader{
        // 目标用户id
		public String userMid;


    }

	public static class Response extends ResponseHeader{

    }

    /**
     * Returns the constant command id.
     */
    public String getMarkId(){
        return cmdId;
    }
}
