/*
 * Carries the user_reset_password command: a request holding account, account id, verification
 * code and new password, and a response whose JSON methods handle only the header plus the result
 * code and message. The constructor creates one of each, and clone returns a new command sharing
 * those same two objects.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: CmdUserResetPassword
 * @Description: 修改密码
 */
public class CmdUserResetPassword {
	public static final String cmdId = "user_reset_password";

	public static class Request extends RequestHeader {
		// 登录账号:手机号码或邮箱（必填）
		public String loginAccount;
		// 账号ID:手机号码为手机ID、邮箱为用户ID（必填）
		public Long loginAccountId;
		// 验证码(如果是邮箱验证，那么该验证码来自于邮箱)
		public String verifyCode;
		// 密码
		public String password;

		/**
		 * super() first loads header values from NetConfig; the body fields then start empty
		 * rather than null, with the account id at 0.
		 */
		public Request() {
			super();// 进行联网参数默认值初始化
			loginAccount = "";
			loginAccountId = 0l;
			verifyCode = "";
			password = "";
		}
	}

	public static class Response extends ResponseHeader implements JSONAble {

		@Override
		public void fromJSON(JSONObject json) {
			if (json == null) {
				return;
			}
			headerFromJSON(json);
			// Reads resCode again after headerFromJSON and replaces the header's value, passing
			// "-1" as the fallback, whereas headerFromJSON alone defaults a missing code to "0".
			resCode = JSONUtil.getString(json, "resCode", "-1");
			resInfo = JSONUtil.getString(json, "resInfo", "网络请求出错");

		}

		@Override
		public JSONObject toJSON(JSONObject json) {
			if (json == null) {
				json = new JSONObject();
			}
			try {
				super.headerToJSON(json);
				json.put("resCode", resCode);
				json.put("resInfo", resInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json;
		}
	}

	public Request request;

	public Response response;

	public CmdUserResetPassword() {
		request = new Request();
		response = new Response();
	}

	@Override
	public Object clone() {
		// References are assigned, not copied, so changes made through the clone's request or
		// response show in this command too.
		CmdUserResetPassword resList = new CmdUserResetPassword();
		resList.request = this.request;
		resList.response = this.response;
		return resList;
	}
}
