/*
 * Ties the get_search_hot_keys command id to a header-only request; the response returns the hot
 * search words as a list of strings.
 */
package com.telmerex.net.imusic.newcmd;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;

import java.util.List;

/**
 * 获取搜索热词
 *
 */
public class CmdGetSearchHotKeys {
	
	public static final String cmdId = "get_search_hot_keys";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {

	}

	public static class Response extends ResponseHeader{
		public List<String> hotkeys; 
	}
	
	public String getMarkId(){
		return cmdId;
	}
}
