/*
 * Advertisement resource extending ResBase with a picture path, entry point, link target, open
 * type and link parameter, each converted to and from JSON after the base fields.
 */
package com.telmerex.net.imusic.element;

import org.json.JSONException;
import org.json.JSONObject;

public class Advertise extends ResBase {
	public String resPic;	//图片路径
	public Integer entry;	//显示入口
	public String href;		//跳转地址
	public Integer hrefOpenType;
	public String param;		//跳转参数
	
	/**
	 * Presets the inherited resType to 66 for every new instance.
	 */
	public Advertise() {
		this.resType = 66;
	}
	
	@Override
	public JSONObject toJSON(JSONObject jo) {
		if(jo == null) {
			jo = new JSONObject();
		}
		
		try {
			super.toJSON(jo);
			jo.put("resPic", resPic);
			jo.put("entry", entry);
			jo.put("href", href);
			jo.put("hrefOpenType", hrefOpenType);
			jo.put("param", param);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jo;
	}
	
	/**
	 * Missing string keys become empty strings through optString, and missing integer keys become
	 * 0 through optInt.
	 */
	@Override
	public void fromJSON(JSONObject jo) {
		if(null == jo) {
			return;		
		}
		
		super.fromJSON(jo);
		resPic = jo.optString("resPic");
		entry = jo.optInt("entry");
		href = jo.optString("href");
		hrefOpenType = jo.optInt("hrefOpenType");
		param = jo.optString("param");
	}
}
