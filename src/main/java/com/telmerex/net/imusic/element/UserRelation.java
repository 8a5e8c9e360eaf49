/*
 * Holds one related-user record read from JSON. ResBase reads its shared fields first, then this
 * class reads the user fields with opt getters. Only parsing is overridden here, so toJSON is
 * whatever ResBase provides.
 */
package com.telmerex.net.imusic.element;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRelation extends ResBase {
    public String newMemeberId;
    public String nickName;
    public String headImage;
    public int mobileSource;
    public String gender;
    public String province;
    public String city;
    //当前用户与该记录用户关系
    public int isMyLike;
    public int userLevel;
    public String voiceSignature;//语音地址
    public int playTimes;
    public int fansCount;
    public int ugcCount;
	 
	public UserRelation(){
	  	
	}
	
	/**
	 * A null string is ignored, and malformed JSON only prints the error, so fields keep their
	 * earlier values.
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
		if(obj != null){
            super.fromJSON(obj);
            // Missing keys become "" or 0 and overwrite any earlier values; a null object changes
            // nothing, not even the ResBase fields.
            newMemeberId = obj.optString("newMemeberId");
            nickName = obj.optString("nickName");
            headImage = obj.optString("headImage");
            mobileSource = obj.optInt("mobileSource");
            gender = obj.optString("gender");
            province = obj.optString("province");
            city = obj.optString("city");
            isMyLike = obj.optInt("isMyLike");
            userLevel = obj.optInt("userLevel");
            voiceSignature = obj.optString("voiceSignature");
            playTimes = obj.optInt("playTimes");
            fansCount = obj.optInt("fansCount");
            ugcCount = obj.optInt("ugcCount");
		}
	}

}
