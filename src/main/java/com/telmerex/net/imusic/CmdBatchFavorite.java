/*
 * Holds the request and response for the "batch_favorite" command, each able to write itself to
 * and read itself from a JSONObject. Both sides delegate the shared fields to their header base
 * class, and the request carries one comma-separated id string. The response parses its result
 * array into ResBase items through ResBase.getResListFormJSONArray.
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

/**加入收藏
 **/
public class CmdBatchFavorite {
	public static final String cmdId = "batch_favorite";
	
	public Request request=new Request();
	public Response response=new Response();
	
	public static class Request extends RequestHeader implements JSONAble{
		/**
		 * 逗号隔开  如  1,2,3
		 */
		public String resList;
		
		/**
		 * 转换为JSONObject对象
		 * @return JSONObject
		 */
		public JSONObject toJSON(JSONObject json) {
			// Passing an existing object merges the fields into it; null starts a fresh one.
			if(json==null){
				json=new JSONObject();
			}
			// Header fields are written first, then resList.
			super.headerToJSON(json);
			try {
				json.put("resList", resList);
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
			// A missing key leaves resList null; header fields are read afterwards.
			resList=JSONUtil.getString(json, "resList", null);
			super.headerFromJSON(json);
		}
	}
	
	public static class Response extends ResponseHeader implements JSONAble{
		public List<ResBase> result;
		
		/**
		 * 转换为JSONObject对象
		 * @return JSONObject
		 */
		public JSONObject toJSON(JSONObject json) {
			if(json==null){
				json=new JSONObject();
			}
			super.headerToJSON(json);
			try {
				// An empty array is written when result is null, so the "result" key is always
				// present.
				JSONArray resultJsonObject=new JSONArray();
				if(result!=null){
					for (ResBase each : result) {
						JSONObject resultJson = each.toJSON(null);
						resultJsonObject.put(resultJson);
					}
				}
				json.put("result", resultJsonObject);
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
			// Starts as an empty list so a reply without "result" yields an empty list rather than
			// null.
			result=new ArrayList<ResBase>();
			JSONArray resultArray = JSONUtil.getJSONArray(json, "result");
			if(resultArray!=null){
				result = ResBase.getResListFormJSONArray(resultArray);
			}
		}
	}
	
}
