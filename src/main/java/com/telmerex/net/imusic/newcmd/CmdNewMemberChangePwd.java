/*
 * Declares the new_member_change_pwd command: the request sends a phone, the old password and the
 * new one twice, and the response adds nothing to the header.
 */
package com.telmerex.net.imusic.newcmd;

public class CmdNewMemberChangePwd {
    public static final String cmdId = "new_member_change_pwd";
    public Request request = new Request();
    public Response response = new Response();

    public static class Request extends com.telmerex.net.imusic.RequestHeader {
        public String phone;
        public String oldpwd;
        public String newpwd;
        public String newpwd2;
    }

    public static class Response extends com.telmerex.net.imusic.ResponseHeader {
    }

    public String getMarkId() {
        return cmdId;
    }
}
