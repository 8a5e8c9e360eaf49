/*
 * A ring box resource that extends ResBase with a visit count, validity, price, default and usable
 * flags, and a list of ColorRing items. fromJSON reads the base keys first, then reads the box
 * keys through JSONUtil with explicit defaults, and then rebuilds the ColorRing list. toJSON
 * writes the same keys back and nests each ring's own JSON.
 */
package com.telmerex.net.imusic.element;

import com.telmerex.net.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 彩铃盒子类
 */
public class RingBox extends ResBase {
	public Integer visitCount; //访问量
	public String validity; //有效期
	public String price;    //价格
	public boolean isDefault; //当前盒子是否默认
	public boolean canUse; //当前盒子是否可用，即没有过期
    public List<ColorRing> colorRingList;
    public String colorRingId;
    
	@Override
	public JSONObject toJSON(JSONObject jsonObject) {
		JSONObject json = jsonObject;
		if(json == null) {
			json = new JSONObject();
		}
		super.toJSON(json);
		try {
			json.put("visitCount", this.visitCount);
			json.put("validity", this.validity);
			json.put("price", this.price);
			json.put("isDefault", this.isDefault);
			json.put("canUse", this.canUse);
			json.put("colorRingId", this.colorRingId);
			
			JSONArray jsonColorRingList = new JSONArray();
			// colorRingList is null when the box was not built by fromJSON; it is then written as empty.
			for(ColorRing classRing : colorRingList != null ? colorRingList : new ArrayList<ColorRing>()){
				jsonColorRingList.put(classRing.toJSON(null));
			}
			json.put("colorRingList", jsonColorRingList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	@Override
	public void fromJSON(JSONObject json) {
		if(json != null){
			super.fromJSON(json);
			// Defaults apply when a key cannot be read: 0 for the count, false for both flags and
			// null for the strings.
			this.visitCount = JSONUtil.getInt(json, "visitCount", 0);
			this.validity = JSONUtil.getString(json, "validity", null);
			this.price = JSONUtil.getString(json, "price", null);
			this.isDefault = JSONUtil.getBoolean(json, "isDefault", false);
			this.canUse = JSONUtil.getBoolean(json, "canUse", false);
			this.colorRingId = JSONUtil.getString(json, "colorRingId", null);
			
			// The list is always replaced, so after parsing it is empty rather than null when no
			// array is present.
			colorRingList = new ArrayList<ColorRing>();
			JSONArray jsonColorRingList = JSONUtil.getJSONArray(json, "colorRingList");
			if(jsonColorRingList != null){
				for(int i = 0 ; i< jsonColorRingList.length(); i++){
					ColorRing colorRing = new ColorRing();
					try {
						// If reading an entry fails, the error is logged and a ColorRing with
						// default fields is still added, which keeps the list the same length as
						// the array.
						colorRing.fromJSON((JSONObject)jsonColorRingList.get(i));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					colorRingList.add(colorRing);
				}
			}
		}
	}
}
