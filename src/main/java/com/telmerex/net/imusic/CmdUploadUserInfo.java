/*
 * Defines the "upload_user_info" command. It sends the user's account identity, tokens and profile
 * fields, and receives the stored UserInfo plus a lotteryDraw value.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.UserInfo;

public class CmdUploadUserInfo {
	public final static String cmdId = "upload_user_info";

	public Request request;
	public Response response;

	public CmdUploadUserInfo() {
		request = new Request();
		response = new Response();
	}

	/**
	 * No field has a default, so any field left unset stays null; this class defines no JSON
	 * methods of its own.
	 */
	public static class Request extends RequestHeader {
		public String nickName;
		public String userId;
		public String level;//用户等级：普通、鼎力、钻石
		public String ticket;
		public Long loginAccountId;//腾讯id
		public String accessToken;//腾讯accessToken
		public String userAccount;
		public String mobile;
		
		
		//用于用户中心
		public String birthday;
		public String gender;
		public String email;
		public String headImage;
		public Integer userType;
		public Integer age;

	}
	
    public static class Response extends ResponseHeader {
        public UserInfo userInfo;
        public Integer lotteryDraw;
    }
}
