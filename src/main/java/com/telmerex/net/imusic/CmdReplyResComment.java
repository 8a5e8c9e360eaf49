/*
 * Message pair for reply_res_comment: the request identifies the resource, the comment being
 * answered and the reply text, and the Response decodes the returned resource itself.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.ResBase;

import org.json.JSONObject;

/**
 * 回复资源评论
 */
public class CmdReplyResComment {
	public static final String cmdId = "reply_res_comment";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		/**
		 * Boxed Long, unlike the primitive resId in the other requests, so it can be left null.
		 */
		public Long resId;
		public long commentId;
		public String content;
		public int resType;
	}

	public static class Response extends ResponseHeader {
		public ResBase resObject;

		public void fromJSON(JSONObject json) {
			if (json == null) {
				return;
			}
			super.headerFromJSON(json);
			// optJSONObject gives null when resObject is absent; the nested object is handed to
			// ResBase.getResFromJSON.
			resObject = ResBase.getResFromJSON(json.optJSONObject("resObject"));
		}
	}
}
