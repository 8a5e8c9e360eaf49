/*
 * Declares the up_feedback command, whose request carries one feedbackId and whose response adds
 * no fields.
 */
package com.telmerex.net.imusic.newcmd;

public class CmdUpFeedback {
    public static final String cmdId = "up_feedback";
    public Request request = new Request();
    public Response response = new Response();

    public static class Request extends com.telmerex.net.imusic.RequestHeader {
        public long feedbackId;
    }

    public static class Response extends com.telmerex.net.imusic.ResponseHeader {
    }
}
