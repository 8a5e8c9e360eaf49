/*
 * Declares the ugc_tip_off command: the request sends the item id and a reason string, and the
 * response adds nothing to the header.
 */
package com.telmerex.net.imusic.newcmd;

public class CmdUgcTipOff {
    public static final String cmdId = "ugc_tip_off";
    public Request request = new Request();
    public Response response = new Response();

    public static class Request extends com.telmerex.net.imusic.RequestHeader {
        public long resid;// ugcID
        public String reason;// 举报原因
    }

    public static class Response extends com.telmerex.net.imusic.ResponseHeader {
    }

    public String getMarkId() {
        return cmdId;
    }
}
