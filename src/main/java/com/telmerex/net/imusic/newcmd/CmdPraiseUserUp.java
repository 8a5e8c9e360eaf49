/*
 * Declares the praise_user_up command, whose request carries only a numeric member id and whose
 * response adds no fields.
 */
package com.telmerex.net.imusic.newcmd;

public class CmdPraiseUserUp {
    public static final String cmdId = "praise_user_up";
    public Request request = new Request();
    public Response response = new Response();

    public static class Request extends com.telmerex.net.imusic.RequestHeader {
        public long praiseMemberId;
    }

    public static class Response extends com.telmerex.net.imusic.ResponseHeader {
    }

    public String getMarkId() {
        return cmdId;
    }
}
