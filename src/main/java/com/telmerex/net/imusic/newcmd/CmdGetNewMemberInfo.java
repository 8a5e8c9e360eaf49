/*
 * Ties the get_new_member_info command id to an empty request beyond the header. The response
 * carries the user profile as UserInfo, a tag list, a ThirdBindFlag and one Feeling; getMarkId
 * returns the id.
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
 * 获取新会员信息
 *
 */
public class CmdGetNewMemberInfo {
	public static final String cmdId = "get_new_member_info";
	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		
	}
	
	public static class Response extends ResponseHeader{
		/**
		 * UserInfo parses itself through fromJSON, so the keys it reads define what this field
		 * receives.
		 */
		public UserInfo result;
		public List<UserTag> myTags;
		public ThirdBindFlag thirdBindFlag;
		public Feeling feelingObj;
	}
	
	public String getMarkId(){
		return cmdId;
	}

}
