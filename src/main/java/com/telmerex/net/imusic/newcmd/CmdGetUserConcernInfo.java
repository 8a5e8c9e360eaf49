/*
 * Declares the get_user_concern_info command: an empty request and a response holding a count and
 * the last user, with getMarkId returning the command id.
 */
package com.telmerex.net.imusic.newcmd;

import com.telmerex.net.imusic.element.UserInfo;

public class CmdGetUserConcernInfo {
    public static final String cmdId = "get_user_concern_info";
    public Request request = new Request();
    public Response response = new Response();

    public static class Request extends com.telmerex.net.imusic.RequestHeader {
    }

    public static class Response extends com.telmerex.net.imusic.ResponseHeader {
        public UserInfo lastUser;
        public int count;
    }

    public String getMarkId() {
        return cmdId;
    }
}
