/*
 * Holds one user work record and converts it to and from org.json objects. toJSON lets ResBase
 * write its fields into the same object first, then adds this record's fields and turns the imgs
 * list into a JSON array. fromJSON lets ResBase read its part first, then reads the same keys back
 * with opt getters. The parse methods wrap fromJSON and return this same instance, so parsing
 * fills the receiver rather than creating a new object. JSON errors are printed and swallowed, so
 * fields set before the error stay as they were.
 */
package com.telmerex.net.imusic.element;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户作品对象
 */
public class Ugc extends ResBase {
    private static final long serialVersionUID = 1L;
	public String url;
	public int zans;
	public int zls;
	public String newMemberId;
	public String userName;
	public String headImage;
	public String userCity;
	public long ugcDate;
	public String userGender;
	public String songName;
	public int isMyLike;
	public int isConcernedUser;
	public int playTime;
	public int faviorCount;
	public String fileSuffix;
	public String singer;
	public int pv;
	public String birthday;
	public int fileType;
	public int userLevel;
	public long topicId;
	public String topicName;
	public List<String> imgs;
    public static final int TYPE_PIC = 0;
    public static final int TYPE_VIDEO = 1;
    
	
	/**
	 * Every Ugc starts with the inherited resType set to 82, before any parsing runs.
	 */
	public Ugc(){
		this.resType = 82;
	}
	
	
	@Override
	public JSONObject toJSON(JSONObject obj) {
		// A null argument gets a fresh object, so callers may pass null and use the return value.
		if(obj == null)
			obj = new JSONObject();
		super.toJSON(obj);
		try {
			obj.put("url", url);
			obj.put("zans", zans);
			obj.put("zls", zls);
			obj.put("newMemberId", newMemberId);
			obj.put("headImage", headImage);
			obj.put("userCity", userCity);
			obj.put("userName", userName);
			obj.put("ugcDate", ugcDate);
			obj.put("userGender", userGender);
			obj.put("songName", songName);
			obj.put("isConcernedUser", isConcernedUser);
			obj.put("isMyLike", isMyLike);
			obj.put("playTime", playTime);
			obj.put("fileSuffix", fileSuffix);
			obj.put("faviorCount", faviorCount);
			obj.put("singer", singer);
			obj.put("pv", pv);
			obj.put("birthday", birthday);
			obj.put("fileType", fileType);
			obj.put("userLevel", userLevel);
			obj.put("topicName", topicName);
			obj.put("topicId", topicId);
			// When imgs is null an empty array is still written, so the "imgs" key is present in
			// the output either way.
			JSONArray array = new JSONArray();
			if(imgs != null){
				for (String temp : imgs) {
					array.put(temp);
				}
			}
			obj.put("imgs", array);
		} catch (JSONException e) {
			// On an exception the partly filled object is still returned, holding only the keys
			// put before the failure.
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * A null string is ignored, and malformed JSON only prints the error, so fields keep their
	 * previous values in both cases.
	 */
	public void fromJSON(String json) {
		if(json != null){
			try {
				fromJSON(new JSONObject(json));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void fromJSON(JSONObject obj) {
		if(obj == null){
			return;
		}
		super.fromJSON(obj);
		// opt getters give "" for a missing string and 0 for a missing number, so absent keys
		// overwrite earlier values rather than keeping them.
		url = obj.optString("url");
		zans = obj.optInt("zans");
		zls = obj.optInt("zls");
		newMemberId = obj.optString("newMemberId");
		userName = obj.optString("userName");
		headImage = obj.optString("headImage");
		userCity = obj.optString("userCity");
		ugcDate = obj.optLong("ugcDate");
		userGender = obj.optString("userGender");
		songName = obj.optString("songName");
		isConcernedUser = obj.optInt("isConcernedUser");
		isMyLike = obj.optInt("isMyLike");
		playTime = obj.optInt("playTime");
		faviorCount = obj.optInt("faviorCount");
		fileSuffix = obj.optString("fileSuffix");
		singer = obj.optString("singer");
		pv = obj.optInt("pv");
		birthday = obj.optString("birthday");
		fileType = obj.optInt("fileType");
		userLevel = obj.optInt("userLevel");
		topicId = obj.optLong("topicId");
		topicName = obj.optString("topicName");
		// imgs is replaced only when the key holds an array; otherwise the previous list stays. If
		// element i fails, the new list keeps the first i entries.
		JSONArray array = obj.optJSONArray("imgs");
		if(array != null){
			imgs = new ArrayList<String>();
			int count = array.length();
			try {
				for (int i = 0; i < count; i++) {
					imgs.add(array.getString(i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

    /**
     * 从json字符串解析成对象
     * @param jsonStr
     * @return 用户作品对象
     */
    public Ugc parse(String jsonStr) {
        // TextUtils.isEmpty treats both null and "" as empty, so either input returns null, as
        // does unparsable JSON.
        if(!TextUtils.isEmpty(jsonStr)) {
            try {
                return parse(new JSONObject(jsonStr));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 从json对象解析成对象
     * @param obj
     * @return 用户作品对象
     */
    public Ugc parse(JSONObject obj) {
        // Returns the receiver after filling it, so new Ugc().parse(obj) yields that new object
        // and null comes back only for null input.
        if(obj == null)
            return null;
        fromJSON(obj);
        return this;
    }
}
