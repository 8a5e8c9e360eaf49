/*
 * Declares the new_member_third_login command, which signs a user in through an outside account:
 * the request names the account type and id plus optional profile fields, and the response returns
 * a UserInfo.
 */
package com.telmerex.net.imusic.newcmd;

import com.telmerex.net.imusic.element.UserInfo;

public class CmdNewMemberThirdLogin {
    public static final String cmdId = "new_member_third_login";
    public Request request = new Request();
    public Response response = new Response();

    /**
     * Profile fields are all strings, including gender and birthday, so a gender code is sent as
     * text rather than as a number.
     */
    public static class Request extends com.telmerex.net.imusic.RequestHeader {
        // 帐号类型，2-微信，3-QQ，4-新浪'
        public int account_type;

        // 第三方提供的开放平台注册用户的ID
        public String account_id;

        // 第三方提供的微信ID，只有微信登录时必填
        public String app_id;

        // 第三方提供的授权密钥，只有微信登录时必填
        public String access_token;

        // 昵称
        public String nickName;

        // 性别，0-保密，1-男，2-女
        public String gender;

        // 头像地址
        public String headImage;


        // 生日
        public String birthday;

        // 城市
        public String city;

        // 签名
        public String signature;

    }

    public static class Response extends com.telmerex.net.imusic.ResponseHeader {
        public UserInfo result;
    }

    public String getMarkId() {
        return cmdId;
    }
}
