/*
 * Declares the new_member_email_verify command, whose request sends one email address and whose
 * response adds no fields.
 */
package com.telmerex.net.imusic.newcmd;

public class CmdNewMemberEmailVerify {
    public static final String cmdId = "new_member_email_verify";
    public Request request = new Request();
    public Response response = new Response();

    public static class Request extends com.telmerex.net.imusic.RequestHeader {
        public String email;
    }

    public static class Response extends com.telmerex.net.imusic.ResponseHeader {
    }

}
