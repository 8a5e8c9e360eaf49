/*
 * Defines the "send_advise" command. Its request sends a numbered advice type, an optional contact
 * and free text, and its response adds nothing to the header.
 */
package com.telmerex.net.imusic;

public class CmdSendAdvise {
	public final static String cmdId = "send_advise";
	public Request request;
	public Response response;

	public CmdSendAdvise() {
		request = new Request();
		response = new Response();
	}

	public static class Request extends RequestHeader {
		public Integer	adviseId; 	    //	建议类型：0－产品建议	1－新歌推荐	2－故障反馈
		public String	qqOrEmail; 		//	邮箱或Q号，可选
		public String   content;		//  内容
	}

    public static class Response extends ResponseHeader {
    }
}
