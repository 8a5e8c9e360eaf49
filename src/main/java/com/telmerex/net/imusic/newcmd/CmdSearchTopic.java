/*
 * Declares the search_topic command: the request sends a keyword and the response returns matching
 * topics as id and name pairs.
 */
package com.telmerex.net.imusic.newcmd;

import java.util.List;

public class CmdSearchTopic {
    public static final String cmdId = "search_topic";
    public Request request = new Request();
    public Response response = new Response();

    public static class Request extends com.telmerex.net.imusic.RequestHeader {
        public String keyword;
    }

    public static class Response extends com.telmerex.net.imusic.ResponseHeader {
        public List<TopicSearch> result;
    }

    public String getMarkId() {
        return cmdId;
    }

    /**
     * A minimal topic match with only a numeric id and a name.
     */
    public static class TopicSearch {
        public long id;
        public String name;
    }
}
