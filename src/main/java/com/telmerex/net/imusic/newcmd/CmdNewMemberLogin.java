/*
 * Declares the new_member_login command: the request sends phone and password, the response
 * returns a UserInfo, and getMarkId returns the command id.
 */
package com.telmerex.net.imusic.newcmd;

import com.telmerex.net.imusic.element.UserInfo;

public class CmdNewMemberLogin {
    public static final String cmdId = "new_member_login";
    public Request request = new Request();
    public Response response = new Response();

    public static class Request extends com.telmerex.net.imusic.RequestHeader {
        public String phone;
        public String password;
    }

    public static class Response extends com.telmerex.net.imusic.ResponseHeader {
        public UserInfo result;
    }

    public String getMarkId() {
        return cmdId;
    }
}
