/*
 * Holds the request and response for the "del_favorite" command. The request carries the resource
 * id, type and parent id and defines no conversion of its own. The response writes and reads one
 * ResBase object, delegating header fields to its base class and building the object through
 * ResBase.getResFromJSON.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**删除收藏
 **/
public class CmdDelFavorite {
	public static final String cmdId = "del_favorite";
	
	public Request request=new Request();
	public Response response=new Response();
	
	public static class Request extends RequestHeader{
		/**
		 * 资源ID 见下表：
		 * MUSIC--MUSIC_ID
		 * RING--RING_ID
		 * CATALOG--CATALOG_ID
		 * ALBUM--ALBUM_ID
		 **/
		public Long resId;
		/**
		 * 资源类型 见下表
		 * MUSIC
		 * RING
		 * ALBUM
		 * ARTIST
		 * CATALOG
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
