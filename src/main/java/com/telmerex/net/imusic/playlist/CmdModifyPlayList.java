/*
 * Request and response shapes for "modify_playlist": the request sends a resId with name,
 * isPublic, describe and label values, and the response returns a PlayList.
 */
package com.telmerex.net.imusic.playlist;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;
import com.telmerex.net.imusic.element.PlayList;

public class CmdModifyPlayList {
	public static final String cmdId="modify_playlist";

	public Request request=new Request();
	public Response response =new Response();

	public static class Request extends RequestHeader{
		public long resId;
	    public String name;
	    public int isPublic;
	    public String describe;
	    public String label;
    }

	public static class Response extends ResponseHeader{
		public PlayList playlist;
    }
}
