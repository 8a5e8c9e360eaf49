/*
 * Ties the create_topic command id to a request carrying the topic name. The response returns the
 * new topic's id, and getMarkId returns the command id.
 */
package com.telmerex.net.imusic.newcmd;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;

public class CmdCreateTopic {
	/**
     * 创建话题
     */
    public static final String cmdId = "create_topic";

    public Request request = new Request();
    public Response response = new Response();

    public static class Request extends RequestHeader {
        //话题
        public String name;

    }
    public static class Response extends ResponseHeader {
        /*
        result":{
			"id":197253599016448
			},
         */
        public long id;
       
    }
    
    public String getMarkId(){
		return cmdId;
	}
}
