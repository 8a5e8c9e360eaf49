/*
 * Declares the get_user_relation command, a paged list of UserRelation entries filtered by an int
 * type; getMarkId returns the command id.
 */
package com.telmerex.net.imusic.newcmd;

import com.telmerex.net.imusic.element.UserRelation;

import java.util.List;

public class CmdGetUserRelation {
    public static final String cmdId = "get_user_relation";
    public Request request = new Request();
    public Response response = new Response();

    public static class Request extends com.telmerex.net.imusic.RequestHeader {
        public int type;
        public int maxRows;
        public int pageNum;
    }

    public static class Response extends com.telmerex.net.imusic.ResponseHeader {
        public List<UserRelation> result;
        /**
         * Paging mirrors the request: pageNum and maxRows go out, and pageNum and totalPage come
         * back.
         */
        public int pageNum;
        public int totalPage;
    }

    public String getMarkId() {
        return cmdId;
    }
}
