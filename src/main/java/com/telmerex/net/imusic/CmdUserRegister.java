/*
 * Holds the user_register command as plain data: the request adds phone, verification code, mail
 * and password to the shared header, and the response adds a user record and a lottery field;
 * neither half has JSON methods here.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.UserInfo;

/**
 * @ClassName: CmdUserRegister
 * @Description: 用户注册
 */
public class CmdUserRegister {
	public static final String cmdId = "user_register";
	public static class Request extends RequestHeader {
		public String phone;// 电话号码
		public String verifycode;// 验证码
		public String mail;// 邮箱
		public String password;// 密码
	}

	public static class Response extends ResponseHeader {
		public UserInfo userInfo;// 用户信息
		public Integer lotteryDraw;// 抽奖信息
	}
	
	public Request request = new Request();
	
	public Response response = new Response();

}
