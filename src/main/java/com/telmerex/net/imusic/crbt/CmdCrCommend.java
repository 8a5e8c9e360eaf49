/*
 * Command container for "cr_commend": a Request carrying a resource id, phone, nickname, message
 * and parent id, paired with a Response that adds no fields to its header.
 */
package com.telmerex.net.imusic.crbt;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;

public class CmdCrCommend {
	final public static String cmdId = "cr_commend";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		public Long resId;
		public String phone;
		public String nickName;
		public String message;
		public long parentId;
	}

	public static class Response extends ResponseHeader {
	}
}
