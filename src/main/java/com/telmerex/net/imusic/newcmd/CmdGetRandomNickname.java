/*
 * Ties the get_random_nickname command id to a header-only request; the response returns the
 * nickname as a single string in result.
 */
package com.telmerex.net.imusic.newcmd;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;

/**
 * 获取随机生成昵称
 *
 */
public class CmdGetRandomNickname {
	public static final String cmdId = "get_random_nickname";
	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {}
	
	public static class Response extends ResponseHeader{
		public String result;
	}
	
	public String getMarkId(){
		return cmdId;
	}

}
