/*
 * Declares the ugc_user_concern command, whose request names a target by tosid, toNewMemberId and
 * resId; the response adds no fields.
 */
package com.telmerex.net.imusic.newcmd;

public class CmdUgcUserConcern {
    public static final String cmdId = "ugc_user_concern";
    public Request request = new Request();
    public Response response = new Response();

    public static class Request extends com.telmerex.net.imusic.RequestHeader {
        public long tosid;
        public String toNewMemberId;
        public long resId;
    }

    public static class Response extends com.telmerex.net.imusic.ResponseHeader {
    }

    public String getMarkId() {
        return cmdId;
    }
}
