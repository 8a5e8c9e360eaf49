/*
 * Wraps a single favoriteFlag int and converts it to and from org.json objects through JSONAble;
 * it is also Serializable.
 */
package com.telmerex.net.imusic.element;

import com.telmerex.net.JSONAble;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 目录类资源（歌单、歌手）的标签
 */
public class CatalogFlag implements JSONAble, Serializable {
	private static final long serialVersionUID = 1L;

	public int favoriteFlag;//0,未收藏，1已收藏

	@Override
	public JSONObject toJSON(JSONObject json) {
		// Null input creates a new object; otherwise the key is added to the given one.
		if (json == null) {
			json = new JSONObject();
		}
		try {
			json.put("favoriteFlag", favoriteFlag);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public void fromJSON(JSONObject json) {
		if (json != null) {
			// optInt gives 0 when the key is missing, so an absent flag reads as not favorited.
			favoriteFlag = json.optInt("favoriteFlag");
		}
	}
}
