/*
 * Ties the get_feedback command id to a paged request for comments on one resource identified by
 * resId and resType. The response returns FeedBack items with pageNum and totalPage.
 */
package com.telmerex.net.imusic.newcmd;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;
import com.telmerex.net.imusic.element.FeedBack;

import java.util.List;

public class CmdGetFeedback {
	
	 public static final String cmdId = "get_feedback";

	    public Request request = new Request();
	    public Response response = new Response();
	    
	    /**
	     * 获取评论
	     * cmdId:get_feedback
	     * req:{"resId":152038,"resType":2}
	     */
	    
	    public static class Request extends RequestHeader {
		  	public long resId;//200000304851193
		  	public int resType;//2语音彩铃 11在线KTV 
	    	/**
	    	 * pageNum and maxRows page the results; the response's pageNum and totalPage tell
	    	 * whether more pages remain.
	    	 */
	    	public int pageNum;
		    public int maxRows;
	        
	    }
		public static class Response extends ResponseHeader{
			public List<FeedBack> result;
		    public int pageNum;
		    public int totalPage;
	    }

}
