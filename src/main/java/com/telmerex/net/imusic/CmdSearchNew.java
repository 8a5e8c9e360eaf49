/*
 * Describes the "search_new" combined search command. Its Request converts to and from org.json
 * objects, and its Response holds separate song, singer and lyric matches. Unlike Request,
 * Response declares no JSON methods here. getMarkId builds its key from the current request.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.element.SearchResult;
import com.telmerex.net.imusic.element.SearchSinger;
import com.telmerex.net.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 综合搜索
 */
public class CmdSearchNew {

	// 搜索类型 ：0-综合搜索、1-歌曲搜索、2-歌手搜索、3-专辑搜索、4-歌词搜索
	public static final int SEARCH_TYPE_ALL = 0;
	public static final int SEARCH_TYPE_SONG = 1;
	public static final int SEARCH_TYPE_SINGGER = 2;
	public static final int SEARCH_TYPE_ALBUM = 3;
	public static final int SEARCH_TYPE_LYRIC = 4;

	public final static String cmdId = "search_new";

	/**
	 * 获取markId
	 * 
	 * @return
	 */
	public String getMarkId() {
		// Only key and pageNum make up the mark, so key "abc" and pageNum 1 give
		// "search_new_abc_1". Requests that differ only in searchType or maxRows share a mark.
		return cmdId + "_" + request.key + "_" + request.pageNum;
	}

	public Request request;
	public Response response;

	public CmdSearchNew() {
		request = new Request();
		response = new Response();
	}

	public static class Request extends RequestHeader implements JSONAble {

		public Integer searchType; // 搜索类型 ：0-综合搜索、1-歌曲搜索、2-歌手搜索、3-专辑搜索、4-歌词搜索
		public String key; // 搜索关键字
		public Integer pageNum; // 页数
		public Integer maxRows; // 每页几条资源（可选必须为10的倍数）

		@Override
		public JSONObject toJSON(JSONObject json) {
			if (json == null) {
				json = new JSONObject();
			}
			super.headerToJSON(json);
			try {
				// The type is sent under "searchType", not "type" as in the "search" command.
				json.put("searchType", searchType);
				json.put("key", key);
				json.put("pageNum", pageNum);
				json.put("maxRows", maxRows);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json;
		}

		public void fromJSON(String jsonData) {
			// Null or empty text, or text that fails to parse, leaves the fields unchanged.
			if (jsonData == null || jsonData.length() == 0) {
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
			if (json == null) {
				return;
			}
			super.headerFromJSON(json);
			// Absent keys become 0 or the empty string.
			searchType = JSONUtil.getInt(json, "searchType", 0);
			key = JSONUtil.getString(json, "key", "");
			pageNum = JSONUtil.getInt(json, "pageNum", 0);
			maxRows = JSONUtil.getInt(json, "maxRows", 0);

		}

	}

	public static class Response extends ResponseHeader {

		public SearchResult songMatch;// ：歌曲匹配资源，采用SearchResult结构
		public SearchSinger singerMatch;// ：歌手匹配资源
		public SearchResult lrcMatch;// ：歌词匹配资源
	}

}
