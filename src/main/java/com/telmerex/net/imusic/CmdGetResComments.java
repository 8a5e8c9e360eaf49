/*
 * Message pair for get_res_comments, asking for one page of comments on a resource given by resId
 * and resType. Its Response parses JSON itself: the paging counters come straight from the object,
 * and the comment list goes to CmdSendResComment's parser.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.Comment;

import java.util.List;

import org.json.JSONObject;

/**
 * 获取资源评论列表
 */
public class CmdGetResComments {
	public static final String cmdId = "get_res_comments";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		public long resId;
		public int resType;
		public int pageNum;
		public int maxRows;
	}

	public static class Response extends ResponseHeader {
		public List<Comment> list;
		public int pageNum;//当前页数
		public int totalPage;//总页数
		public int totalRows;

		/**
		 * 评论列表的解析同CmdSendResComment
		 */
		public void fromJSON(JSONObject json) {
			// A null object leaves every field as it was.
			if (json == null) {
				return;
			}
			super.headerFromJSON(json);
			// optInt yields 0 when a key is absent or not numeric, so a missing counter reads as
			// 0.
			pageNum = json.optInt("pageNum");
			totalPage = json.optInt("totalPage");
			totalRows = json.optInt("totalRows");
			// A throwaway CmdSendResComment.Response is built only to reach its array parser;
			// optJSONArray passes null when list is absent.
			list = new CmdSendResComment.Response().getResListFormJSONArray(json.optJSONArray("list"));
		}
	}
}
