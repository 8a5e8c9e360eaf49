/*
 * Ties the add_feedback command id to a request that carries comment text plus the target resource
 * id and type. The response returns a page of FeedBack items with pageNum and totalPage. Unlike
 * several sibling commands, no getMarkId is defined here.
 */
package com.telmerex.net.imusic.newcmd;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;
import com.telmerex.net.imusic.element.FeedBack;

import java.util.List;

public class CmdAddFeedback {

    /**
     * 发表评论
     *cmdId:add_feedback
     *{"feedbackContent":"xiaoxi","resId":159482,"resType":2}
     */

    public static final String cmdId = "add_feedback";

    public Request request = new Request();
    public Response response = new Response();

    public static class Request extends RequestHeader {
        public String feedbackContent;//评论内容
        public long resId;//资源id
        /**
         * resType selects which kind of resource resId refers to, so the pair must be sent
         * together.
         */
        public int resType;
    }

    public static class Response extends ResponseHeader {
        public List<FeedBack> result;
        public int pageNum;
        public int totalPage;
    }
}
