/*
 * Describes the loading data command: the request sends a channel id and a channel name. The
 * response says whether a new picture is available and gives its url, text, date range and link.
 * Both halves write the header and then their fields in toJSON, and read them back in fromJSON.
 * cacheTimeOut starts at 6000 on each instance.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdGetLoadingData {
	// 默认过期时间
	public int cacheTimeOut = 6000;
	public static final String cmdId = "get_loading_data"; // 指令ID

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader implements JSONAble {
		public Integer id;//分配给每个渠道的唯一id
		public String umeng_channel;//渠道名称
		@Override
		public JSONObject toJSON(JSONObject json) {
			if(json==null){
				json = new JSONObject();
			}
			
			super.headerToJSON(json);
			
			// A JSONException from either put is printed and swallowed, and the object is still
			// returned.
			try {
				json.put("id", this.id);
				json.put("umeng_channel", this.umeng_channel);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return json;
		}
		
		@Override
		public void fromJSON(JSONObject json) {
			super.headerFromJSON(json);
			// optInt turns a missing id into 0, and optString turns a missing channel name into an
			// empty string.
			id = json.optInt("id");
			umeng_channel = json.optString("umeng_channel");
		}
	}

	public static class Response extends ResponseHeader implements JSONAble {
		public boolean hasNew;		//是否有新图下载
		public Integer id;
		public String picUrl;		//下载图片url
		public String content;		//描述
		public String startDate;	//开始时间
		public String endDate;		//结束时间
		public String picHref;		//点击开机图片之后跳转的地址
		@Override
		public JSONObject toJSON(JSONObject json) {
			if(json==null){
				json = new JSONObject();
			}
			super.headerToJSON(json);
			
			try {
				json.put("hasNew", this.hasNew);
				json.put("id", this.id);
				json.put("picUrl", this.picUrl);
				json.put("content", this.content);
				json.put("startDate", this.startDate);
				json.put("endDate", this.endDate);
				json.put("picHref",this.picHref);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return json;
		}
		@Override
		public void fromJSON(JSONObject json) {
			if(json!=null){
				headerFromJSON(json);
				// hasNew defaults to false and id defaults to 0 when the key is absent.
				hasNew = JSONUtil.getBoolean(json,"hasNew", false);
				id = JSONUtil.getInt(json,"id", 0);
				// Missing picUrl, content and date strings stay null. picHref is the exception,
				// because optString turns a missing picHref into an empty string.
				picUrl = JSONUtil.getString(json,"picUrl", null);
				content = JSONUtil.getString(json,"content", null);
				startDate = JSONUtil.getString(json,"startDate", null);
				endDate = JSONUtil.getString(json,"endDate", null);
				picHref = json.optString("picHref");
			}
		}

	}
}
