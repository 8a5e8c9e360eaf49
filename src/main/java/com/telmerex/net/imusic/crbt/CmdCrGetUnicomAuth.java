/*
 * Command container for "cr_get_un_auth" whose Request carries only a verification code field and
 * whose Response adds nothing beyond its header.
 */
package com.telmerex.net.imusic.crbt;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;

public class CmdCrGetUnicomAuth {
	final public static String cmdId = "cr_get_un_auth";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		public String vcode;
	}

	public static class Response extends ResponseHeader {
	}
}
