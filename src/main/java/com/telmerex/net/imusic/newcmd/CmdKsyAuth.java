/*
 * Declares the command whose id is ksyunSign: the request sends a packageName and the response
 * returns three strings, authorization, xdate and host; getMarkId returns that id.
 */
package com.telmerex.net.imusic.newcmd;

public class CmdKsyAuth {
    public static final String cmdId = "ksyunSign";
    public Request request = new Request();
    public Response response = new Response();

    public static class Request extends com.telmerex.net.imusic.RequestHeader {
        public String packageName;
    }

    public static class Response extends com.telmerex.net.imusic.ResponseHeader {
        public String authorization;
        public String xdate;
        public String host;

    }

    public String getMarkId() {
        return cmdId;
    }
}
