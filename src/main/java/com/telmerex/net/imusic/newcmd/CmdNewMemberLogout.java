/*
 * Declares the new_member_logout command: an empty request and a response carrying a UserInfo
 * result.
 */
package com.telmerex.net.imusic.newcmd;

import com.telmerex.net.imusic.element.UserInfo;

public class CmdNewMemberLogout {
    public static final String cmdId = "new_member_logout";
    public Request request = new Request();
    public Response response = new Response();

    public static class Request extends com.telmerex.net.imusic.RequestHeader {
    }

    public static class Response extends com.telmerex.net.imusic.ResponseHeader {
        public UserInfo result;
    }
}
