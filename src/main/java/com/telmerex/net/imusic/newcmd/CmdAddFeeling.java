/*
 * Ties the add_feeling command id to a request carrying a feeling type and content. The response
 * returns a result list of Feeling, and getMarkId returns the id.
 */
package com.telmerex.net.imusic.newcmd;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;
import com.telmerex.net.imusic.element.Feeling;

import java.util.List;

/**
 * 新版本发布说说
 *
 */
public class CmdAddFeeling {

    public static final String cmdId = "add_feeling";
    public Request request = new Request();
    public Response response = new Response();
    
    public static class Request extends RequestHeader {
		public int feelingType;// 说说类型，1.文字，2.图片，3.视频，4.红包，5.设铃声等
		public String feelingContent;//发布的内容
    }
    
    public static class Response extends ResponseHeader{
		public List<Feeling> result;
	}
	
	public String getMarkId(){
		return cmdId;
	}
    
}
