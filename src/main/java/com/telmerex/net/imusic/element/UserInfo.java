/*
 * Carries a user's profile and maps it to and from JSON through JSONAble. toJSON writes each field
 * under its own name, except that thirdAccountType and thirdAccountId use the keys
 * third_account_type and third_account_id. fromJSON reads those same keys back. It mixes JSONUtil
 * getters, which take an explicit default as the third argument, with JSONObject opt getters, so a
 * missing key yields a different default depending on the field. A null object passed to fromJSON
 * leaves every field unchanged.
 */
package com.telmerex.net.imusic.element;

import com.telmerex.net.JSONAble;
import com.telmerex.net.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo implements JSONAble {
	public int type;
	/**
	 * age, userId, member and loginAccountId are boxed and can be null; org.json's put removes the
	 * key for a null value, so a null field is left out of toJSON's output rather than written as
	 * null.
	 */
	public Integer age;
	public Long userId;
	public String userAccount;
	public String gender;
	public Integer member;
	public Long loginAccountId;
	public String bigHeadImage;
	public int mobileSource;
	public String userimg;
	public String newMemeberId;
	public String mobile;
	public String nickName; //昵称
	public String birthday; //生日
	public String headImage;
	public String memberSex; //性别
	public String signature; //个性签名
	public String memberType; //用户类型
	public String email; //电子邮箱
	public String province; //省份
	public String city; //城市
	public String address;
	public String sex;
	public String constellation;
	public int thirdAccountType;
	public String thirdAccountId;
    public int playTimes;//语音个性签名播放次数
    public int isblack;//是否被拉黑
	public String voiceSignature;//语音地址
    public int userLevel;//用户等级
	
	@Override
	public JSONObject toJSON(JSONObject obj) {
		if(obj == null)
			obj = new JSONObject();
		try {
			obj.put("type", type);
			obj.put("userId", userId);
			obj.put("userAccount", userAccount);
			obj.put("gender", gender);
			obj.put("member", member);
			obj.put("loginAccountId", loginAccountId);
			obj.put("bigHeadImage", bigHeadImage);
			obj.put("age", age);
			obj.put("mobileSource", mobileSource);
			obj.put("userimg", userimg);
			obj.put("newMemeberId", newMemeberId);
			obj.put("mobile", mobile);
			obj.put("nickName", nickName);
			obj.put("birthday", birthday);
			obj.put("headImage", headImage);
			obj.put("memberSex", memberSex);
			obj.put("signature", signature);
			obj.put("memberType", memberType);
			obj.put("email", email);
			obj.put("province", province);
			obj.put("city", city);
			obj.put("address", address);
			obj.put("sex", sex);
			obj.put("constellation", constellation);
			// These snake_case keys must stay in step with the ones read back in fromJSON, or the
			// third-party account data is lost on a round trip.
			obj.put("third_account_type", thirdAccountType);
			obj.put("third_account_id", thirdAccountId);	
			obj.put("voiceSignature", voiceSignature);			
			obj.put("playTimes", playTimes); 
			obj.put("isblack", isblack); 
			obj.put("userLevel", userLevel); 
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	@Override
	public void fromJSON(JSONObject obj) {
		if(obj != null){
			// JSONUtil calls pass the fallback as their third argument; for example, a missing
			// "type" gives 0.
			type = JSONUtil.getInt(obj, "type", 0);
			userId = JSONUtil.getLong(obj, "userId", 0L);
			userAccount = JSONUtil.getString(obj, "userAccount", "");
			gender = JSONUtil.getString(obj, "gender", "");
			member = JSONUtil.getInt(obj, "member", 0);
			loginAccountId = JSONUtil.getLong(obj, "loginAccountId", 0L);
			// bigHeadImage, userimg, headImage, province and city fall back to null rather than
			// "", so callers must check these for null before use.
			bigHeadImage = JSONUtil.getString(obj, "bigHeadImage", null);
			age = JSONUtil.getInt(obj, "age", 0);
			// mobileSource and thirdAccountType fall back to -1 instead of 0, which lets an absent
			// value be told apart from a sent 0.
			mobileSource = JSONUtil.getInt(obj, "mobileSource", -1);
			userimg = JSONUtil.getString(obj, "userimg", null);
			// Fields read with opt getters become "" for a missing string and 0 for a missing int.
			newMemeberId = obj.optString("newMemeberId");
			mobile = JSONUtil.getString(obj, "mobile", "");
			nickName = JSONUtil.getString(obj, "nickName", "");
			birthday = JSONUtil.getString(obj, "birthday", "");
			headImage = JSONUtil.getString(obj, "headImage", null);
			memberSex = obj.optString("memberSex");
			signature = obj.optString("signature");
			memberType = obj.optString("memberType");
			email = JSONUtil.getString(obj, "email", "");
			province = JSONUtil.getString(obj, "province", null);
			city = JSONUtil.getString(obj, "city", null);
			address = obj.optString("address");
			sex = obj.optString("sex");
			constellation = obj.optString("constellation");
			thirdAccountType = JSONUtil.getInt(obj, "third_account_type", -1);
			thirdAccountId = JSONUtil.getString(obj, "third_account_id", "");
			voiceSignature = obj.optString("voiceSignature");
            playTimes = obj.optInt("playTimes"); 
            isblack = obj.optInt("isblack"); 
            userLevel = obj.optInt("userLevel");
		}
	}

}
