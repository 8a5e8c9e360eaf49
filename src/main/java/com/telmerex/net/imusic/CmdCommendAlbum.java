/*
 * Holds the request and response for the "commend_album" command. The request carries only paging
 * numbers on top of its header and defines no conversion of its own. The response writes and reads
 * the page counters and a list of ResBase items, delegating header fields to its base class.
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

/**专辑推荐
 **/
public class CmdCommendAlbum {
	public static final String cmdId = "commend_album";
	
	public Request request=new Request();
	public Response response=new Response();
	
	public static class Request extends RequestHeader{
		/**
		 * 每页显示条数
		 **/
		public Integer maxRows;
		/**
		 * 页码
		 **/
		public Integer page;
	}
	
	public static class Response extends ResponseHeader implements JSONAble{
		public Integer totalPage;
		public Integer pageNum;
		/**
		 * 数据 
		 **/
		public List<ResBase> resList;
		
		/**
		 * 转换为JSONObject对象
		 * @return JSONObject
		 */
		public JSONObject toJSON(JSONObject json) {
			// Passing an existing object merges the fields into it; null starts a fresh one.
			if(json==null){
				json=new JSONObject();
			}
			super.headerToJSON(json);
			try {
				json.put("totalPage", totalPage);
				json.put("pageNum", pageNum);
				// An empty array is written when resList is null, so the key is always present.
				JSONArray resListJsonObject=new JSONArray();
				if(resList!=null){
					for (ResBase each : resList) {
						JSONObject resListJson = each.toJSON(null);
						resListJsonObject.put(resListJson);
					}
				}
				json.put("resList", resListJsonObject);
			} catch (JSONException e) { 
				e.printStackTrace();
			}
			return json;
		}
		/**
		 * 从JSONObject对象解析数据
		 * @param json
		 */
		public void fromJSON(JSONObject json) {
			if(json==null){
				return;
			}
			super.headerFromJSON(json);
			// Starts as an empty list so a reply without "resList" yields an empty list rather
			// than null.
			resList=new ArrayList<ResBase>();
			// Missing page counters default to 0.
			totalPage=JSONUtil.getInt(json, "totalPage", 0);
			pageNum=JSONUtil.getInt(json, "pageNum", 0);
			JSONArray resListArray = JSONUtil.getJSONArray(json, "resList");
			if(resListArray!=null){
				resList = ResBase.getResListFormJSONArray(resListArray);
			}
		}
	}
	
}
