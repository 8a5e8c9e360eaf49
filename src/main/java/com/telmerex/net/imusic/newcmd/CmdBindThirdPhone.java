/*
 * Ties the third_bind_phone command id to a request carrying the phone, verification code and
 * third-party account type and id. The response adds nothing beyond the header.
 */
package com.telmerex.net.imusic.newcmd;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;

/**
 * 与第三方登录时绑定手机号码
 *
 */
public class CmdBindThirdPhone {
	public static final String cmdId = "third_bind_phone";
	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		public String phone;
		public String vcode;
		/**
		 * Snake_case names, like the third_account_* keys that UserInfo writes.
		 */
		public int account_type;
		public String account_id;
	}
	
	public static class Response extends ResponseHeader{

	}
	
	public String getMarkId(){
		return cmdId;
	}

}
