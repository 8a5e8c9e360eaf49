/*
 * Album resource extending ResBase that adds counters, a song count and descriptive strings,
 * converted to and from JSON on top of the base fields. Both toJSON and fromJSON call the ResBase
 * versions first and then handle the album's own keys. It also declares Parcelable with a content
 * descriptor of 0.
 */
package com.telmerex.net.imusic.element;

import android.os.Parcel;
import android.os.Parcelable;

import com.telmerex.net.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Album extends ResBase implements Parcelable {
	public String updateData;
	public long listenCount;
	public long faviorCount;
	public long shareCount;
	public long commentCount;
	
	public long favoirCount;
	
	public int childrenType;
	public Integer songNum;
	
	/**
	 * Local flag only; neither toJSON nor fromJSON touches it, so it stays false unless set in
	 * code.
	 */
	public boolean isFavOnline = false;//是否在线收藏
	public String singer;
	public String publishTime;
	public String language;
	public String areaName;
	public String pic_url;
	
	/**
	 * Fills the given object or a new one; a JSONException skips the remaining puts and is
	 * printed, but the object is still returned.
	 */
	@Override
	public JSONObject toJSON(JSONObject jo) {
		if(jo == null) {
			jo = new JSONObject();
		}
		super.toJSON(jo);
		try {
			jo.put("singer", singer);
			jo.put("publishTime", publishTime);
			jo.put("language", language);
			jo.put("areaName", areaName);
			jo.put("songNum", songNum);
			jo.put("updateData", updateData);
			jo.put("listenCount", listenCount);
			jo.put("faviorCount", faviorCount);
			jo.put("shareCount", shareCount);
			jo.put("commentCount", commentCount);
			jo.put("childrenType", childrenType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}
	
	/**
	 * Each field is read through JSONUtil, passing null as the default for strings and 0 for
	 * numbers.
	 */
	@Override
	public void fromJSON(JSONObject jo) {
		if(null == jo) {
			return;
		}
		super.fromJSON(jo);
		this.publishTime = JSONUtil.getString(jo, "resScore", null);
		this.singer = JSONUtil.getString(jo, "singer", null);
		this.language = JSONUtil.getString(jo, "album", null);
		this.areaName = JSONUtil.getString(jo, "playTime", null);
		this.songNum = JSONUtil.getInt(jo, "songNum", 0);
		this.updateData = JSONUtil.getString(jo, "updateData", null);
		this.listenCount = JSONUtil.getLong(jo, "listenCount", 0L);
		this.faviorCount = JSONUtil.getLong(jo, "faviorCount", 0L);
		this.shareCount = JSONUtil.getLong(jo, "shareCount", 0L);
		this.commentCount = JSONUtil.getLong(jo, "commentCount", 0L);
		this.childrenType = JSONUtil.getInt(jo, "childrenType", 0);
	}
	
	/**
	 * Returns 0, declaring no special objects such as file descriptors in the flattened form.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
	}
}
