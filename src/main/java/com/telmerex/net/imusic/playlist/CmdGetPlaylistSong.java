/*
 * Request and response shapes for "get_playlist_song": the request pages Ring results by pageNum
 * and maxRows for a resId and parentId, and the response returns that page with totalPage.
 */
package com.telmerex.net.imusic.playlist;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;
import com.telmerex.net.imusic.element.Ring;

import java.util.List;

public class CmdGetPlaylistSong {
	public static final String cmdId="get_playlist_song";

	public Request request=new Request();
	public Response response =new Response();

	public static class Request extends RequestHeader{
        public long resId;
		public long parentId;
		public int pageNum;
		public int maxRows;
    }

	public static class Response extends ResponseHeader{
		public int totalPage;
		public int pageNum;
		public List<Ring> result;
    }

    /**
     * Key varies by resource and page only; resId 42 and pageNum 3 give "get_playlist_song_42_3".
     */
    public String getMarkId () {
        return cmdId + "_" + request.resId + "_" + request.pageNum;
    }
}
