/*
 * Ties the filter_member command id to a user search with filters for age range, user type, same
 * city, login time and voice signature, paged by pageNum and maxRows. Each entry in the response
 * is a SearchUser, which carries profile fields, counters and a list of that user's works as Ugc
 * records.
 */
package com.telmerex.net.imusic.newcmd;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;
import com.telmerex.net.imusic.element.Ugc;

import java.util.List;

public class CmdFilterMember {

    public static final String cmdId = "filter_member";

    public Request request = new Request();
    public Response response = new Response();
    
    public static class Request extends RequestHeader {
    	/**
    	 * startAge and endAge bound the age range applied together by the filter.
    	 */
    	public int startAge; //年龄段过滤
        public int endAge; //年龄段过滤
        public int userType; //用户类型：默认0，热门用户，热门用户
        public int inSameCity; //是否同城过滤：默认0，新用户，所有用户
        public int loginTime; //登录时间过滤：默认0，一个月内，一个月内登录过的，一个月内登录过 -1，一个月之前登录过的 -2，不考虑登录时间
        public int hasVoiceSign; //是否有语音签名过滤: 默认0，有语音签名的，1有语音签名的，-1没有语音签名的，2全部
		public int pageNum;
		public int maxRows;
	}

    public static class Response extends ResponseHeader{
    	public int totalPage;
        public int pageNum;
        public List<SearchUser> result;
    }
    
    public String getMarkId(){
		return cmdId;
	}

    /**
     * One search hit; ugcs nests the full Ugc type, so each entry can show that user's works
     * without another request.
     */
    public static class SearchUser{
        public String newMemeberId; //用户id
        public String nickName; //昵称
        public String gender; //性别
        public String headImage; //头像路径
        public String city; //城市
        public String birthday; //生日

        public int ugcCount; // 晒图个数
        public int fansCount; // 粉丝个数
        public String voiceSignature; // 语音签名URL
        public int playTimes; // 播放次数
        public int userLevel; // 用户等级
        public List<Ugc> ugcs;//个人作品
    }
}
