/*
 * Message pair for cr_present_ok: the request carries a resId like cr_present's and adds the
 * recipient's phone, a message and the sender's nickName, while the response has no fields of its
 * own.
 */
package com.telmerex.net.imusic.crbt;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;

/**
 * 确认赠送彩铃
 */
public class CmdCrPresentOk {
	public static final String cmdId = "cr_present_ok";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		public long resId;
		public String phone;//被赠人手机号
		public String message;//赠予语
		public String nickName;//赠送人昵称
	}

	public static class Response extends ResponseHeader {
	}
}
