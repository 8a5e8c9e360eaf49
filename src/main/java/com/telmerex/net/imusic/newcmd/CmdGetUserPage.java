/*
 * Declares the get_user_page command: the request names a user by userNewMemberId, and the
 * response returns that user's info and tag list; getMarkId returns the command id.
 */
package com.telmerex.net.imusic.newcmd;

import com.telmerex.net.imusic.element.UserInfo;
import com.telmerex.net.imusic.element.UserTag;

import java.util.List;

public class CmdGetUserPage {
    public static final String cmdId = "get_user_page";
    public Request request = new Request();
    public Response response = new Response();

    public static class Request extends com.telmerex.net.imusic.RequestHeader {
        public String userNewMemberId;
    }

    public static class Response extends com.telmerex.net.imusic.ResponseHeader {
        public UserInfo result;
        /**
         * fansCount and concernCount arrive as plain ints beside the user record rather than
         * inside it.
         */
        public int fansCount;
        public int concernCount;
        public List<UserTag> tags;
    }

    public String getMarkId() {
        return cmdId;
    }
}
