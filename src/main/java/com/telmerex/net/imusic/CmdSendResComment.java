/*
 * Defines the "send_res_comment" command and parses its reply into a page of Comment objects.
 * Response.fromJSON reads the header and paging counts, then hands the "list" array to
 * getResListFormJSONArray. That method builds one Comment per element through getCommentFromJSON.
 * Nested "refer" data is decoded with Gson into a list of Refer objects. Parse errors are printed
 * and skipped instead of thrown.
 */
package com.telmerex.net.imusic;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.telmerex.net.imusic.element.Comment;
import com.telmerex.net.imusic.element.Refer;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.util.GSONUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CmdSendResComment {
	public final static String cmdId = "send_res_comment";
	public Request request;
	public Response response;
	
	public CmdSendResComment() {
		request = new Request();
		response = new Response();
	}
	
	public static class Request extends RequestHeader {
		public Integer resType;
		public Long resId;
		public String content;
		/**
		 * A primitive, so it is 0 unless set.
		 */
		public long referId;
	}
	
    public static class Response extends ResponseHeader {
    	public ResBase resObject;
    	public List<Comment> list;
    	public Integer pageNum;//当前页数
    	public Integer totalPage;//总页数
		public Integer totalRows;
		
		public void fromJSON(JSONObject json) {
			if(json == null) {
				return;
			}
			super.headerFromJSON(json);
	        // Starts as an empty list, so list is not null after a call even when "list" is
	        // absent; absent counters read as 0 through optInt.
	        list = new  ArrayList<Comment>();
	        pageNum = json.optInt("pageNum");//当前页数
	        totalPage = json.optInt("totalPage");//总页数
			totalRows = json.optInt("totalRows");
	        JSONArray jsonResList = json.optJSONArray("list");
	        if(jsonResList != null) {
	        	list = getResListFormJSONArray(jsonResList);
	        }
		}
		
	    public List<Comment> getResListFormJSONArray(JSONArray jsonResList) {
	    	List<Comment> resList = new  ArrayList<Comment>();
	        
	        if(jsonResList != null) {
	        	int length = jsonResList.length();
	        	// An element that is not an object throws, is reported and skipped, and the loop
	        	// goes on with the next one.
	        	for (int i = 0; i < length; i++) {
	        		try {
						JSONObject jsonRes = jsonResList.getJSONObject(i);
						Comment comment = getCommentFromJSON(jsonRes);
						if(comment != null) {
							resList.add(comment);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
	        	}
	        }
	        return resList;
	    }

		private Comment getCommentFromJSON(JSONObject jsonRes) {
			Comment comment = new Comment();
			comment.id = jsonRes.optInt("id");
			comment.userId = jsonRes.optLong("userId");
			comment.isOfficial = jsonRes.optInt("isOfficial");
			comment.userLevel = jsonRes.optInt("userLevel");
			comment.newMemberId = jsonRes.optString("newMemberId");
			comment.user = jsonRes.optString("user");
			comment.city = jsonRes.optString("city");
			comment.content = jsonRes.optString("content");
			comment.gender = jsonRes.optString("gender");
			comment.headImage = jsonRes.optString("headImage");
			comment.commentUpCount = jsonRes.optInt("commentUpCount");
			comment.createdDate = jsonRes.optString("createdDate");
			comment.rowNum = jsonRes.optInt("rowNum");
			// optString gives the empty string when "refer" is absent and the value's text when it
			// is a nested array. So both an embedded array and a string holding JSON reach Gson.
			String referString = jsonRes.optString("refer");
			if (referString != null && referString.length() > 0) {
				try {
					Type listType = new TypeToken<List<Refer>>() {
					}.getType();
					ArrayList<Refer> referList = (ArrayList<Refer>) GSONUtil.getGsonInstence().fromJson(referString, listType);
					comment.refer = referList;
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
			}
			return comment;
		}
    }
}
