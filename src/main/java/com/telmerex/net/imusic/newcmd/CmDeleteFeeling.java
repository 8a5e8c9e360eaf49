/*
 * Ties the delete_feeling command id to its request and response types: the request carries fid
 * and the response a result list of Feeling. Both instances are created eagerly, so callers fill
 * request fields directly.
 */
package com.telmerex.net.imusic.newcmd;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;
import com.telmerex.net.imusic.element.Feeling;

import java.util.List;

/**
 * 说说删除
 *
 */
public class CmDeleteFeeling {
	public static final String cmdId = "delete_feeling";
	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		public long fid;
	}
	
	public static class Response extends ResponseHeader{
		public List<Feeling> result;
	}
	
	public String getMarkId(){
		return cmdId;
	}

}
