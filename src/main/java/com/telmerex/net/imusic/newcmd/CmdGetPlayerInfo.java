/*
 * Ties the get_player_info command id to a request with a parent id and resource id. The response
 * returns a single Ring plus a total count.
 */
package com.telmerex.net.imusic.newcmd;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;
import com.telmerex.net.imusic.element.Ring;

/**
 * 获取播放器信息
 *
 */
public class CmdGetPlayerInfo {
	public static final String cmdId = "get_player_info";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		public long parentId;
        public long resId;
	}
	
	public static class Response extends ResponseHeader{
		public Ring result;
        public long total;
	}

}
