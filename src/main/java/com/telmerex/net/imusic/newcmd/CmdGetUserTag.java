/*
 * Declares the get_user_tag command, which pages through UserTag entries selected by an int type,
 * with pageNum and maxRows in the request and pageNum and totalPage in the response.
 */
package com.telmerex.net.imusic.newcmd;

import com.telmerex.net.imusic.element.UserTag;

import java.util.List;

public class CmdGetUserTag {
    public static final String cmdId = "get_user_tag";
    public Request request = new Request();
    public Response response = new Response();

    public static class Request extends com.telmerex.net.imusic.RequestHeader {
        public int type;
        public int maxRows;
        public int pageNum;
    }

    public static class Response extends com.telmerex.net.imusic.ResponseHeader {
        public List<UserTag> tags;
        public int pageNum;
        public int totalPage;
    }
}
