/*
 * Adds a single useType int to ColorRing. Both fromJSON and toJSON let ColorRing handle its fields
 * first, then read or write useType under the same key. A null object passed to fromJSON is
 * ignored.
 */
package com.telmerex.net.imusic.element;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配置铃音对象
 */
public class WildRing extends ColorRing{
    private static final long serialVersionUID = 1L;
	public int useType;
	
	@Override
	public void fromJSON(JSONObject json) {
		if(json != null){
			super.fromJSON(json);
			useType = json.optInt("useType");
		}
	}
	

	@Override
	public JSONObject toJSON(JSONObject obj) {
		// A null argument gets a fresh object, which is passed to ColorRing and then returned.
		if(obj == null){
			obj = new JSONObject();
		}
		super.toJSON(obj);
		try {
			obj.put("useType", useType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
}
