/*
 * Declares the ugc_my_cut_list command, a paged request with maxRows and pageNum whose response
 * returns a list of Ugc records with pageNum and totalPage.
 */
package com.telmerex.net.imusic.newcmd;

import com.telmerex.net.imusic.element.Ugc;

import java.util.List;

public class CmdUgcMyCutList {
    public static final String cmdId = "ugc_my_cut_list";
    public Request request = new Request();
    public Response response = new Response();

    public static class Request extends com.telmerex.net.imusic.RequestHeader {
        public int maxRows;
        public int pageNum;
    }

    public static class Response extends com.telmerex.net.imusic.ResponseHeader {
        public int pageNum;
        public int totalPage;
        public List<Ugc> resList;
    }

    public String getMarkId() {
        return cmdId;
    }
}
