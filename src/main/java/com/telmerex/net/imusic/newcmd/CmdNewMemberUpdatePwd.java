/*
 * Declares the new_member_update_pwd command: the request sends phone, verification code and new
 * password; the response adds nothing to the header.
 */
package com.telmerex.net.imusic.newcmd;

public class CmdNewMemberUpdatePwd {
    public static final String cmdId = "new_member_update_pwd";
    public Request request = new Request();
    public Response response = new Response();

    public static class Request extends com.telmerex.net.imusic.RequestHeader {
        public String phone;
        public String verifycode;
        public String newpwd;
    }

    public static class Response extends com.telmerex.net.imusic.ResponseHeader {
    }

    public String getMarkId() {
        return cmdId;
    }
}
