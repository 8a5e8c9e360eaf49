/*
 * A ring resource that extends ResBase with a singer, play time, URLs, counts, a flag and a list
 * of RingTag entries. Serialization runs the base class first and then adds the ring keys to the
 * same JSON object. fromJSON(String) parses a raw string and passes the object to the same path.
 */
package com.telmerex.net.imusic.element;

import com.telmerex.net.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资源元素-铃声
 */
public class Ring extends ResBase {
	private static final long serialVersionUID = 1L;

	public Flag flag;
	public String singer;
	public Integer playTime;
	public String zlurl;
	public String fullUrl;
	public Integer usetype;
	public long listenCount;//听歌总量
	public long faviorCount;//收藏总量
	public List<RingTag> tag;
	public String  contentId;
	
	/**
	 * isPlaying and isLoading are neither written by toJSON nor read by fromJSON.
	 */
	public boolean isPlaying;
	public boolean  isLoading;

	/**
	 * super.fromJSON overwrites this type with the "resType" value, which is 0 when that key is
	 * absent.
	 */
	public Ring() {
		this.resType = ResBase.RES_TYPE_RING_VOICE;
	}

	@Override
	public JSONObject toJSON(JSONObject jsonObject) {
		JSONObject json = jsonObject;
		if(json == null) {
			json = new JSONObject();
		}
		
		super.toJSON(json);
		
		try {
			// flag is optional on output and is written only when it is set.
			if (this.flag != null) {
				json.put("flag", this.flag.toJSON(null));
			}
			
			json.put("singer", this.singer);
			json.put("playTime", this.playTime);
			json.put("zlurl", this.zlurl);
			json.put("fullUrl", this.fullUrl);
			json.put("usetype", this.usetype);
			json.put("listenCount",this.listenCount);
			json.put("faviorCount", this.faviorCount);
			json.put("contentId", this.contentId);
			JSONArray tagArray = new JSONArray();
			if(this.tag != null){
				for (RingTag t: this.tag) {
					tagArray.put(t.toJson(null));					
				}
			}
			json.put("tag", tagArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}
	
	/**
	 * A string that does not parse is logged and leaves every field as it was.
	 */
	public void fromJSON(String jsonStr) {
		if (jsonStr != null) {
			JSONObject jsonObj;
			try {
				jsonObj = new JSONObject(jsonStr);
				this.fromJSON(jsonObj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void fromJSON(JSONObject json) {
		if (json != null) {
			super.fromJSON(json);
			
			// A new Flag replaces the old one on every parse, whether or not the JSON has a "flag"
			// key.
			this.flag = new Flag();
			this.flag.fromJSON(JSONUtil.getJSONObject(json, "flag"));
			
			this.singer = json.optString("singer");
			// optInt gives 0 when a key is absent, so playTime and usetype are never null after
			// parsing.
			this.playTime = json.optInt("playTime");
			this.listenCount = json.optLong("listenCount");
			this.faviorCount = json.optLong("faviorCount");
			this.zlurl = json.optString("zlurl");
			this.fullUrl = json.optString("fullUrl");
			this.usetype = json.optInt("usetype");
			this.contentId = json.optString("contentId");
			JSONArray tagArray = json.optJSONArray("tag");
			if(tagArray != null){
				this.tag = new ArrayList<RingTag>();
				int tagLenth = tagArray.length();
				for(int i = 0; i < tagLenth; i++){
					try {
						RingTag rt = new RingTag();
						rt.fromJson(tagArray.getJSONObject(i));
						tag.add(rt);
					} catch (JSONException e) {
						e.printStackTrace();
						// On a bad element the method returns and keeps the tags read before it.
						// Nothing follows the loop, so no other field is skipped.
						return;
					}
				}
			}
		}
	}
}
