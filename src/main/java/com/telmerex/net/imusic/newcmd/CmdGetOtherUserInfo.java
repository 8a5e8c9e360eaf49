/*
 * Ties the get_other_user_info command id to a request naming a user by userId string. The
 * response has the same fields as CmdGetNewMemberInfo's: profile, tags, ThirdBindFlag and one
 * Feeling.
 */
package com.telmerex.net.imusic.newcmd;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;
import com.telmerex.net.imusic.element.Feeling;
import com.telmerex.net.imusic.element.ThirdBindFlag;
import com.telmerex.net.imusic.element.UserInfo;
import com.telmerex.net.imusic.element.UserTag;

import java.util.List;

/**
 * 获取他人信息
 *
 */
public class CmdGetOtherUserInfo {
	public static final String cmdId = "get_other_user_info";
	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
        /**
         * Declared String here, while UserInfo holds userId as a Long.
         */
        public String userId;
	}
	
	public static class Response extends ResponseHeader{
		public UserInfo result;
		public List<UserTag> myTags;
		public ThirdBindFlag thirdBindFlag;
		public Feeling feelingObj;
	}

}
