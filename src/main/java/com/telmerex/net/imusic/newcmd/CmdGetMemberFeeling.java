/*
 * Ties the get_member_feeling command id to a paged request with only pageNum and maxRows. The
 * response returns Feeling items with pageNum and totalPage.
 */
package com.telmerex.net.imusic.newcmd;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;
import com.telmerex.net.imusic.element.Feeling;

import java.util.List;

public class CmdGetMemberFeeling {
	
    public static final String cmdId = "get_member_feeling";

    public Request request = new Request();
    public Response response = new Response();
    
    /**
     * 获取说说
     * get_member_feeling
     * req:{"pageNum":1,"maxRows":10}
     */
    
    public static class Request extends RequestHeader {
	   public int pageNum;
	   public int maxRows;
    	
    }
	public static class Response extends ResponseHeader{
		public List<Feeling> result;
	    public int pageNum;
	    public int totalPage;
    }

}
