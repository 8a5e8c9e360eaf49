/*
 * Message pair for cr_modify_password: the request carries oldPassword and newPassword, and the
 * response adds no fields to ResponseHeader.
 */
package com.telmerex.net.imusic.crbt;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;

/**
 * 修改彩铃密码
 */
public class CmdCrModifyPassword {
	public static final String cmdId = "cr_modify_password";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		public String oldPassword;
		public String newPassword;
	}

	public static class Response extends ResponseHeader {
	}
}
