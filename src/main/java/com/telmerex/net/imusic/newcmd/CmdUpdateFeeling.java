/*
 * Request and response shapes for the command id "add_feeling": the request carries a feeling's
 * fid, content and type, and the response a list of Feeling objects.
 */
package com.telmerex.net.imusic.newcmd;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;
import com.telmerex.net.imusic.element.Feeling;

import java.util.List;

public class CmdUpdateFeeling {
	public static final String cmdId="add_feeling";

	public Request request=new Request();
	public Response response =new Response();

	public static class Request extends RequestHeader{
		public long fid;
		public String feelingContent;
		public int    feelingType;

	}

	public static class Response extends ResponseHeader{
		public List<Feeling> result;
    }

	public String getMarkId () {
		return cmdId;
	}

}
