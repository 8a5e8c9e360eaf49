/*
 * Describes the "search" command as a request/response pair that converts to and from org.json
 * objects. A caller fills request and calls its toJSON to build the outgoing body. The reply goes
 * to response.fromJSON, which rebuilds the paging counters and the ResBase list. getMarkId reads
 * the current request fields, so call it after they are set. Each JSON method prints and swallows
 * JSONException instead of throwing it.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索
 */
public class CmdSearch {
	
	/**
	 * Values for Request.responseType, which picks the shape of the returned resources.
	 */
	public static final String RESPONSE_TYPE_PLAYLIST = "Playlist";
	public static final String RESPONSE_TYPE_RING = "Ring";
	public static final String RESPONSE_TYPE_SINGER = "Singer";
	public static final String RESPONSE_TYPE_MV = "MV";
	public static final String RESPONSE_TYPE_TOPIC = "TOPIC";
	public static final String RESPONSE_TYPE_USERRELATION = "USERRELATION";
	public static final String RESPONSE_TYPE_UGC = "UGC";

//	搜索类型  ：0-综合搜索、1-歌曲搜索、2-歌手搜索、3-专辑搜索、4-歌词搜索、5-歌单搜索、6-MV搜索、7-创作搜索,82-UGC搜索，83-人搜索
	public static final int SEARCH_TYPE_ALL = 0;
	public static final int SEARCH_TYPE_SONG = 1;
	public static final int SEARCH_TYPE_SINGGER = 2;
	public static final int SEARCH_TYPE_ALBUM = 3;
	public static final int SEARCH_TYPE_LYRIC = 4;
	public static final int SEARCH_TYPE_PLAYLIST = 5;
	public static final int SEARCH_TYPE_MV = 6;
	/**
	 * Codes jump from 7 to 82 and 83; the type field is sent as these raw integers.
	 */
	public static final int SEARCH_TYPE_CREATE_UGC = 7;
	public static final int SEARCH_TYPE_UGC = 82;
	public static final int SEARCH_TYPE_USERRELATION = 83;

	public final static String cmdId = "search";

	/**
	 * 获取markId
	 * @return 
	 */
	public String getMarkId() {
		// Joins the request fields that tell one result page from another: key "abc", type 1,
		// pageNum 2 and responseType "Ring" give "search_abc_1_2_Ring". maxRows is not part of it,
		// and unset fields appear as "null".
		return cmdId + "_" + request.key + "_" + request.type + "_"+request.pageNum + "_" + request.responseType;
	}

	public Request request;
	public Response response;

	public CmdSearch() {
		request = new Request();
		response = new Response();
	}

	public static class Request extends RequestHeader implements JSONAble {

		public Integer type; // 搜索类型：0-综合搜索、1-歌曲搜索、2-歌手搜索、3-专辑搜索、4-歌词搜索、5-歌单搜索、6-MV搜索、82-UGC搜索
		public String key; // 搜索关键字
		public Integer pageNum; // 页数
		public Integer maxRows; // 每页几条资源（可选必须为10的倍数）
		public String responseType;//响应结构  Playlist:歌单 Ring :歌曲 Singer：歌手 MV：MV  Topic:话题
		
		@Override
		public JSONObject toJSON(JSONObject json) {
			if(json == null) {
				json = new JSONObject();
			}
			super.headerToJSON(json);
			try {
				json.put("type", type);
				json.put("key", key);
				json.put("pageNum", pageNum);
				json.put("maxRows", maxRows);
				json.put("responseType", responseType);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json;
		}

		public void fromJSON(String jsonData) {
			// Null or empty text leaves every field unchanged; text that fails to parse is
			// reported and also leaves them unchanged.
			if(jsonData == null || jsonData.length() == 0) {
				return;
			}

			try {
				JSONObject json = new JSONObject(jsonData);
				fromJSON(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void fromJSON(JSONObject json) {
			if(json == null) {
				return;
			}
			super.headerFromJSON(json);
			// Missing keys fall back to the defaults passed here, so responseType alone can come
			// back null.
			type = JSONUtil.getInt(json, "type", 0);
			key = JSONUtil.getString(json, "key", "");
			pageNum = JSONUtil.getInt(json, "pageNum", 0);
			maxRows = JSONUtil.getInt(json, "maxRows", 0);
			responseType = JSONUtil.getString(json, "responseType",null);

		}
	}

	public static class Response extends ResponseHeader implements JSONAble {

		public Integer totalPage; // 共几页
		public Integer pageNum; // 当前页
		public Integer totalRows;
		public List<ResBase> resList; // 资源列表，其中部分资源字段要求做缓存

		@Override
		public JSONObject toJSON(JSONObject json) {
			if(json == null) {
				json = new JSONObject();
			}
			headerToJSON(json);
			try {
				json.put("totalPage", totalPage);
				json.put("pageNum", pageNum);
				json.put("totalRows", totalRows);
				JSONArray jsonResList = new  JSONArray();
				for(ResBase resBase : resList ) {
					jsonResList.put(resBase.toJSON(null));
				}
				json.put("resList", jsonResList);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json;
		}

		@Override
		public void fromJSON(JSONObject json) {
			if(json == null) {
				return;
			}
			headerFromJSON(json);
			// The list is reset before parsing, then replaced by the ResBase helper's result for
			// the resList array.
			resList = new  ArrayList<ResBase>();
			totalPage = JSONUtil.getInt(json, "totalPage", 0);
			totalRows = JSONUtil.getInt(json, "totalRows", 0);
			pageNum = JSONUtil.getInt(json, "pageNum", 0);
			JSONArray jsonResList = JSONUtil.getJSONArray(json, "resList");
			resList = ResBase.getResListFormJSONArray(jsonResList);
		}
	}

}
