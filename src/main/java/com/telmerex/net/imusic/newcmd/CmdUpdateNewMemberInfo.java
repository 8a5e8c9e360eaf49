/*
 * Request and response shapes for "update_new_member_info": the request sends one UserInfo object,
 * and the response returns a UserInfo, a ThirdBindFlag and a list of UserTag.
 */
package com.telmerex.net.imusic.newcmd;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;
import com.telmerex.net.imusic.element.ThirdBindFlag;
import com.telmerex.net.imusic.element.UserInfo;
import com.telmerex.net.imusic.element.UserTag;

import java.util.List;

public class CmdUpdateNewMemberInfo {
    public static final String cmdId = "update_new_member_info";

    public Request request = new Request();
    public Response response = new Response();

    public static class Request extends RequestHeader {
        public UserInfo userObj;
    }

    public static class Response extends ResponseHeader {
        public UserInfo result;
        public ThirdBindFlag thirdBindFlag;
        public List<UserTag> myTags;
    }

    /**
     * Returns the fixed command id, whatever the request holds.
     */
    public String getMarkId(){
        return cmdId;
    }
}
