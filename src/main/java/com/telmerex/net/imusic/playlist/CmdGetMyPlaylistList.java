/*
 * Request and response shapes for "get_my_playlist_list": the request pages by pageNum and maxRows
 * and also sends loginAccountId and userId, and the response returns one page of PlayList objects
 * with pageNum and totalPage.
 */
package com.telmerex.net.imusic.playlist;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;
import com.telmerex.net.imusic.element.PlayList;

import java.util.List;

public class CmdGetMyPlaylistList {
	public static final String cmdId="get_my_playlist_list";

	public Request request=new Request();
	public Response response =new Response();

	public static class Request extends RequestHeader{
		public long loginAccountId;
		public int pageNum;
		public int maxRows;
		public long userId;
    }

	public static class Response extends ResponseHeader{
		public List<PlayList> playlist;
		public int totalPage;
		public int pageNum;
    }
}
