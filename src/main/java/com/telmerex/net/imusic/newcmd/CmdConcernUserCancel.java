/*
 * Ties the concern_user_cancel command id to a request naming the target user. The request uses
 * the same userNewMemberId field as CmdConcernUser, and the response is header-only.
 */
package com.telmerex.net.imusic.newcmd;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;

public class CmdConcernUserCancel {
	
    public static final String cmdId = "concern_user_cancel";

    public Request request = new Request();
    public Response response = new Response();
    
    /**
     * 取消关注
     *
     */
        public static class Request extends RequestHeader {
        	public String userNewMemberId;//取消关注的目标用户，
        }

        public static class Response extends ResponseHeader {
        }
        
        public String getMarkId(){
    		return cmdId;
    	}
}
