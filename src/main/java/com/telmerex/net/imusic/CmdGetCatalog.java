/*
 * Holds the request and response for the "get_catalog" command and, by extending CmdBase, exposes
 * them through getCmdId, getRequest and getResponse as JSONAble objects. The request writes and
 * reads the resource id, type, parent and paging values; the response writes and reads the page
 * counters and a list of ResBase items. Both delegate shared header fields to their base classes.
 * Reading uses org.json opt methods, so missing or non-numeric values come back as 0. getMarkId
 * joins resource id and page into one key.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.element.ResBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**获取目录或列表 
 **/
public class CmdGetCatalog extends CmdBase{
	public static final String cmdId = "get_catalog";
	
	public Request request=new Request();
	public Response response=new Response();
	
	/**
	 * Returns the static command id so generic code working with CmdBase can read it.
	 */
	public String getCmdId() {
		return cmdId;
	}
	
    @Override  
    public JSONAble getRequest() {  
        return request;  
    }  
  
    @Override  
    public JSONAble getResponse() {  
        return response;  
    }  
	
	public static class Request extends RequestHeader implements JSONAble{
		/**
		 * 目录或列表ID
		 **/
		public Long resId;
		/**
		 * 目录或列表ID 类型 见下表：
		 * CATALOG
		 * ALBUM
		 **/
		public int resType;
		/**
		 * 父资源ID 见下表
		 * MUSIC--ALBUM_ID
		 * RING--未定义 
		 * CATALOG--CATALOG_ID
		 * ALBUM--ARTIST_ID
		 **/
		public long parentId;
		/**
		 * 页码
		 **/
		public int pageNum;
		/**
		 * 每页显示条数
		 **/
		public int maxRows;
		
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
				json.put("resId", resId);
				json.put("resType", resType);
				json.put("pageNum", pageNum);
				json.put("maxRows", maxRows);
				json.put("parentId", parentId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json;
		}
		
		/**
		 * 从JSON字符串解析数据
		 * @param jsonString
		 */
		public void fromJSON(String jsonString) {
			if (jsonString == null || jsonString.length() == 0) {
				return;
			}
			JSONObject json = null;
			try {
				json = new JSONObject(jsonString);
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
		}
		public void fromJSON(JSONObject json) {  
			if(json==null){
				return;
			}
			super.headerFromJSON(json);
			// optLong and optInt return 0 for missing or non-numeric values, so resId becomes 0
			// rather than null.
			resId=json.optLong("resId");
			resType=json.optInt("resType");
			pageNum=json.optInt("pageNum");
			maxRows=json.optInt("maxRows");
			parentId=json.optLong("parentId");
		}
	}
	
	public static class Response extends ResponseHeader implements JSONAble{
		/**
		 * 总页数
		 **/
		public int totalPage;
		/**
		 * 页码
		 **/
		public int pageNum;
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
			totalPage=json.optInt("totalPage");
			pageNum=json.optInt("pageNum");
			JSONArray resListJsonObject = json.optJSONArray("resList");
			if(resListJsonObject!=null){
				resList = ResBase.getResListFormJSONArray(resListJsonObject);
			}
		}
	}
	
	public String getMarkId() {
		// For resId 12 and pageNum 2 the key is "get_catalog_12_2"; a null resId appears in the
		// key as the text "null".
		return "get_catalog_" + request.resId + "_" + request.pageNum;
	}
}
