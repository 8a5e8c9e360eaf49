/*
 * Declares the ugc_delete command, whose request carries the resId of the item to delete and whose
 * response adds no fields.
 */
package com.telmerex.net.imusic.newcmd;

public class CmdUgcDelete {
    public static final String cmdId = "ugc_delete";
    public Request request = new Request();
    public Response response = new Response();

    public static class Request extends com.telmerex.net.imusic.RequestHeader {
        public long resId;
    }

    public static class Response extends com.telmerex.net.imusic.ResponseHeader {
    }

    public String getMarkId() {
        return cmdId;
    }
}
