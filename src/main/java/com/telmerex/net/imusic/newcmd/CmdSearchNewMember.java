/*
 * Declares the search_newmember command: the request picks a search type and a page, and the
 * response returns a page of SearchUser rows with pageNum and totalPage.
 */
package com.telmerex.net.imusic.newcmd;

import java.util.List;

public class CmdSearchNewMember {
    public static final String cmdId = "search_newmember";
    public Request request = new Request();
    public Response response = new Response();

    public static class Request extends com.telmerex.net.imusic.RequestHeader {
        public int type;// 搜索类型。0==计算按照粉丝数排序的信息。1==按照注册时间排序计算。2==模糊匹配用户名
        public int maxRows;
        public int pageNum;
    }

    public static class Response extends com.telmerex.net.imusic.ResponseHeader {
        public int pageNum;
        public int totalPage;
        public List<SearchUser> result;
    }

    public String getMarkId() {
        return cmdId;
    }

    /**
     * One search result row: a flat user summary holding the id, profile strings and three counts
     * (plays, fans, works) as ints.
     */
    public static class SearchUser {
        public String newMemeberId;
        public String nickName;// 昵称
        public String gender;// 性别
        public String headImage;// 头像
        public String birthday;// 生日
        public String city;// 城市
        public String voiceSignature;// 音签地址
        public int playTimes;// 音签播放次数
        public int fansCount;// 粉丝数量
        public int ugcCount;// 作品数量
    }
}
