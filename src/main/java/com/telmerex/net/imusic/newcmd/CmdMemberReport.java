/*
 * Declares the member_report command, whose request carries a report type and an id string; the
 * response has no fields beyond the inherited header.
 */
package com.telmerex.net.imusic.newcmd;

public class CmdMemberReport {
    public static final String cmdId = "member_report";
    public Request request = new Request();
    public Response response = new Response();

    public static class Request extends com.telmerex.net.imusic.RequestHeader {
        public int type; //1 举报UGC, 2 举报用户
        public String mid;             //ugc的  mid|songid    userNewMemberId
    }

    public static class Response extends com.telmerex.net.imusic.ResponseHeader {
    }
}
