/*
 * Declares the ugc_like command: the request sends a resId and a resType, which stays 82 unless
 * the caller sets it.
 */
package com.telmerex.net.imusic.newcmd;

public class CmdUgcLike {
    public static final String cmdId = "ugc_like";
    public Request request = new Request();
    public Response response = new Response();

    public static class Request extends com.telmerex.net.imusic.RequestHeader {
        public long resId;
        public int resType = 82;
    }

    public static class Response extends com.telmerex.net.imusic.ResponseHeader {
    }

    public String getMarkId() {
        return cmdId;
    }
}
