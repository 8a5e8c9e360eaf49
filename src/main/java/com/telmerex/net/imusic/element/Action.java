/*
 * Serializable name and action pair that converts to and from org.json objects through JSONAble.
 */
package com.telmerex.net.imusic.element;

import com.telmerex.net.JSONAble;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资源上的动作项
 */
public class Action implements JSONAble, Serializable {
	private static final long serialVersionUID = 1L;

	public String name;
	public String action;

	@Override
	public JSONObject toJSON(JSONObject json) {
		// A null argument creates a fresh object; otherwise the keys are added to the caller's
		// object, which is then returned.
		if (json == null) {
			json = new JSONObject();
		}
		try {
			json.put("name", name);
			json.put("action", action);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public void fromJSON(JSONObject json) {
		// Null input leaves both fields unchanged.
		if (json != null) {
			// A null fallback keeps absent keys as null rather than turning them into an empty
			// string.
			name = json.optString("name", null);
			action = json.optString("action", null);
		}
	}
}
