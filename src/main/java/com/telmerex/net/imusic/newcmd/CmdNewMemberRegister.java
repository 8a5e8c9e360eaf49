/*
 * Declares the new_member_register command: the request sends phone, password and verification
 * code, the response returns the new UserInfo, and getMarkId returns the command id.
 */
package com.telmerex.net.imusic.newcmd;

import com.telmerex.net.imusic.element.UserInfo;

public class CmdNewMemberRegister {
    public static final String cmdId = "new_member_register";
    public Request request = new Request();
    public Response response = new Response();

    public static class Request extends com.telmerex.net.imusic.RequestHeader {
        public String phone;
        public String password;
        public String verifycode;

    }

    public static class Response extends com.telmerex.net.imusic.ResponseHeader {
        public UserInfo result;
    }

    public String getMarkId() {
        return cmdId;
    }
}
