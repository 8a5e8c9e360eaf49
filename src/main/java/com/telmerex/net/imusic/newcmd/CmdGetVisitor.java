/*
 * Declares the get_visitor command: an empty request and a response holding a list of UserInfo,
 * with getMarkId returning the command id.
 */
package com.telmerex.net.imusic.newcmd;

import com.telmerex.net.imusic.element.UserInfo;

import java.util.List;

public class CmdGetVisitor {
    public static final String cmdId = "get_visitor";
    public Request request = new Request();
    public Response response = new Response();

    public static class Request extends com.telmerex.net.imusic.RequestHeader {
    }

    public static class Response extends com.telmerex.net.imusic.ResponseHeader {
        public List<UserInfo> result;
    }

    public String getMarkId() {
        return cmdId;
    }
}
