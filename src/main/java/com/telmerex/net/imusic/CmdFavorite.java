/*
 * Holds the request and response for the "favorite" command, both able to write themselves to and
 * read themselves from a JSONObject. The request serialises the resource id, parent id and type
 * next to its header fields. The response carries one ResBase object built through
 * ResBase.getResFromJSON. Header fields are always delegated to the base classes.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**加入收藏
 **/
public class CmdFavorite {
	public static final String cmdId = "favorite";
	
	public Request request=new Request();
	public Response response=new Response();
	
	public static class Request extends RequestHeader implements JSONAble{
		/**
		 * 资源ID 见下表：
		 * MUSIC--MUSIC_ID
		 * RING--RING_ID
		 * CATALOG--CATALOG_ID
		 * ALBUM--ALBUM_ID
		 **/
		public Long resId;
		/**
		 * 父资源ID 见下表
		 * MUSIC--ALBUM_ID
		 * RING--未定义
		 * CATALOG--CATALOG_ID
		 * ALBUM--ARTIST_ID
		 **/
		public long parentId;
		/**
		 * 资源类型 见下表
		 * MUSIC
		 * RING
		 * ALBUM
		 * ARTIST
		 * CATALOG
		 **/
		public Integer resType;
		
		/**
		 * 转换为JSONObject对象
		 * @return JSONObject
		 */
		public JSONObject toJSON(JSONObject json) {
			// Passing an existing object merges the fields into it; null starts a fresh one.
			if(json==null){
				json=new JSONObject();
			}
			// Header fields go in first, then the three resource fields.
			super.headerToJSON(json);
			try {
				json.put("resId", resId);
				json.put("parentId", parentId);
				json.put("resType", resType);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json;
		}
		public void fromJSON(JSONObject json) {  
			if(json==null){
				return;
			}
			// Missing keys become 0 rather than null, even for the boxed resId and resType; header
			// fields are read last.
			resId=JSONUtil.getLong(json, "resId", 0L);
			parentId=JSONUtil.getLong(json, "parentId", 0L);
			resType=JSONUtil.getInt(json, "resType", 0);
			super.headerFromJSON(json);
		}
	}
	
	public static class Response extends ResponseHeader implements JSONAble{
		public ResBase resObject;
		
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
			// The "resObject" key is left out entirely when there is no object.
			if(resObject!=null){
				try {
					json.put("resObject", resObject.toJSON(null));
				} catch (JSONException e) {
					e.printStackTrace();
				}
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
			// The nested object is looked up by key and handed to ResBase, which decides the
			// concrete type.
			resObject = ResBase.getResFromJSON(JSONUtil.getJSONObject(json, "resObject"));
		}
	}
	
}
