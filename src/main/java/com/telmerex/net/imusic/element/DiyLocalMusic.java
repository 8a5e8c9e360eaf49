/*
 * Describes a music file on the device, together with list-row state such as playing or loading,
 * and converts part of it to and from JSON. equals identifies a track by resID when that is
 * positive and otherwise by path. isShow decides whether the entry points at an existing local
 * file. Only some fields go through JSON: id, bit, duration, isPlaying and isLoading are left out,
 * and fromIMusic and isOnline are written but not read back.
 */
package com.telmerex.net.imusic.element;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.telmerex.net.util.JSONUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class DiyLocalMusic {
	public int id;// 表ID
	public int bit;// 码率
	public String album;//专辑名
	public String artist;//歌手名称
	public int duration;//播放时长

	
	public boolean fromIMusic;// 是否为IMUSIC中的本地歌曲
	
	public String musicName;//音乐名
	public String path;// 文件路径
	public String pinyin;//拼音
	public long size;//资源大小
	public int type;//类型
	public long resID;//资源ID
	public long parentID;//父资源ID
	public boolean isOnline;
	public boolean isPlaying;
	public boolean isLoading;
	public boolean isFavorite;
	public static final int FOREIGN_KEY_TYPE = 1;

	@Override
	public String toString() {
		return "MusicInfo [album=" + album + ", artist=" + artist
				+ ", musicName=" + musicName + ", path=" + path + ", pinyin="
				+ pinyin + ", " + "fromIMusic=" + fromIMusic + ", isOnline="
				+ isOnline + ", size=" + size + ", resID=" + resID
				+ ", parentID=" + parentID + ", isFavorite=" + isFavorite + ", type="
				+ type + ", id=" + id + "]";
	}

	
	@Override
	public boolean equals(Object o) {
		boolean flag = false;
		DiyLocalMusic musicInfo = (DiyLocalMusic) o;
		
		if(resID>0){
			flag = resID==musicInfo.resID;
		}else{
			if(!TextUtils.isEmpty(path)){
				flag = path.equals(musicInfo.path);
			}
		}
	
		return flag;
	}

	
	
	/**
	 * Returns true only when the path is non-empty, is not a network URL and names an existing
	 * regular file. A directory or a missing file gives false.
	 */
	public boolean isShow() {
		// 仅显示存在于本地的文件，排除网络地址
		boolean show = false;
		if (TextUtils.isEmpty(path)) {
			show = false;
		} else {
			if(URLUtil.isNetworkUrl(path)){
				show = false;
			}else{
				File file = new File(path);
				show = file.exists() && file.isFile();
			}
		}
		return show;
	}

	/**
	 * Fills the given object, or a new one when null, and returns it. A JSONException is printed,
	 * not thrown.
	 */
	public JSONObject toJSON(JSONObject jsonObject) {
		if (jsonObject == null) {
			jsonObject = new JSONObject();
		}
		try {
			jsonObject.put("album", album);
			jsonObject.put("artist", artist);
			jsonObject.put("musicName", musicName);
			jsonObject.put("path", path);
			jsonObject.put("pinyin", pinyin);
			jsonObject.put("fromIMusic", fromIMusic);
			jsonObject.put("isOnline", isOnline);
			jsonObject.put("size", size);
			jsonObject.put("resID", resID);
			jsonObject.put("parentID", parentID);
			jsonObject.put("type", type);
			jsonObject.put("isFavorite", isFavorite);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
	

	public void fromJSON(JSONObject json) {
		// Missing numbers become 0 and a missing isFavorite becomes false.
		if (json != null) {
			album = JSONUtil.getString(json, "album", null);
			artist = JSONUtil.getString(json, "artist", null);
			musicName = JSONUtil.getString(json, "musicName", null);
			path = JSONUtil.getString(json, "path", null);
			pinyin = JSONUtil.getString(json, "pinyin", null);
			size = JSONUtil.getLong(json, "size", 0);
			resID = JSONUtil.getLong(json, "resID", 0);
			parentID = JSONUtil.getLong(json, "parentID", 0);
			type = JSONUtil.getInt(json, "type", 0);
			isFavorite = JSONUtil.getBoolean(json, "isFavorite", false);
		}
	}
}
