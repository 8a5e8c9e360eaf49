/*
 * Request and response shapes for "upload_member_head_image": the request holds image bytes and a
 * defaultId starting at 0, and the response returns an imageUrl string.
 */
package com.telmerex.net.imusic.newcmd;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;

public class CmdUploadMemberHeadImage {
	public static final String cmdId="upload_member_head_image";

	public Request request=new Request();
	public Response response =new Response();

	public static class Request extends RequestHeader{
		public byte[] image;
		//头像编号
		public int defaultId=0;
    }

	public static class Response extends ResponseHeader{
		public String imageUrl;

    }
}
