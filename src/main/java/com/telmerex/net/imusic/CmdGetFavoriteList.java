/*
 * Describes the favorite list command, whose response carries page counts and a list of resources
 * converted through ResBase. toJSON writes the header, totalPage, pageNum and each resource's own
 * JSON into a resList array. fromJSON reverses this and defaults both counts to 0.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.util.JSONUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取收藏资源列表
 */
public class CmdGetFavoriteList {
	public static final String cmdId = "get_favorite_list"; // 指令ID

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		public Integer resType;
		public Integer maxRows;
		public Integer pageNum;
	}

	public static class Response extends ResponseHeader implements JSONAble {
		public Integer totalPage;
		public Integer pageNum;
		public List<ResBase> resList;
		@Override
		public JSONObject toJSON(JSONObject json) {
			if(json==null){
				json = new JSONObject();
			}
			super.headerToJSON(json);
			// A JSONException from any put is printed and swallowed, so the returned object may
			// hold only part of the fields.
			try {
				json.put("totalPage", this.totalPage);
				json.put("pageNum", this.pageNum);
				JSONArray jsonResList = new JSONArray();
				for (ResBase res : this.resList) {
					jsonResList.put(res.toJSON(null));
				}
				json.put("resList", jsonResList);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return json;
		}

		@Override
		public void fromJSON(JSONObject json) {
			if(json!=null){
				super.headerFromJSON(json);

				// Missing counts become 0 rather than null, even though the fields are Integer.
				this.totalPage = JSONUtil.getInt(json,"totalPage", 0);
				this.pageNum = JSONUtil.getInt(json,"pageNum", 0);
				
				JSONArray jsonResList = JSONUtil.getJSONArray(json,"resList");
				this.resList = ResBase.getResListFormJSONArray(jsonResList);
			}
		}
	}

}
