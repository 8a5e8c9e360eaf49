/*
 * Catalog resource extending ResBase that carries counters, a string-to-string property map and a
 * list of child resources, serialized after the base fields. Children are written through each
 * child's own toJSON and read back through ResBase.getResListFormJSONArray. The property field is
 * copied key by key between a Map and a nested JSON object.
 */
package com.telmerex.net.imusic.element;

import com.telmerex.net.util.JSONUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Catalog extends ResBase {
	public String iconUrl;
	public String price;
	public long parentCatalogId;
	public int childrenCount;

	public long readCount;
	public long repalyCount;
	public long listenCount;
	public long faviorCount;
	public String updatedDate;
	public Integer moduleKey;
	public Map<String, String> property;

	public long shareCount;
	public long commentCount;

	public List<ResBase> childrens;

	/**
	 * Presets the inherited resType to 32 for every new catalog.
	 */
	public Catalog() {
		this.resType = 32;
	}

	@Override
	public JSONObject toJSON(JSONObject jo) {
		if (null == jo) {
			jo = new JSONObject();
		}

		try {
			super.toJSON(jo);
			jo.put("parentCatalogId", parentCatalogId);
			jo.put("price", price);
			jo.put("childrenCount", childrenCount);

			jo.put("readCount", readCount);
			jo.put("repalyCount", repalyCount);
			jo.put("listenCount", listenCount);
			jo.put("faviorCount", faviorCount);

			jo.put("updatedDate", updatedDate);
			jo.put("shareCount", shareCount);
			jo.put("moduleKey", moduleKey);
			// property is written only when set, while childrens is always written, as an empty
			// array when the list is null.
			if (property != null) {
				JSONObject jsonObj = new JSONObject();
				for (String key : property.keySet()) {
					jsonObj.put(key, property.get(key));
				}
				jo.put("property", jsonObj);
			}
			JSONArray arrayChildren = new JSONArray();
			if(childrens!=null){
				for (ResBase rb : childrens) {
					arrayChildren.put(rb.toJSON(null));
				}
			}
			jo.put("childrens", arrayChildren);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jo;
	}

	@Override
	public void fromJSON(JSONObject jo) {
		if (null == jo) {
			return;
		}

		super.fromJSON(jo);
		// The opt getters give 0 or an empty string for missing keys, while readCount and
		// repalyCount go through JSONUtil with 0 passed as the default.
		parentCatalogId = jo.optLong("parentCatalogId");
		price = jo.optString("price");
		childrenCount = jo.optInt("childrenCount");

		readCount = JSONUtil.getLong(jo, "readCount", 0L);
		repalyCount = JSONUtil.getLong(jo, "repalyCount", 0L);
		listenCount = jo.optLong("listenCount");
		faviorCount = jo.optLong("faviorCount");
		updatedDate = jo.optString("updatedDate");
		moduleKey = jo.optInt("moduleKey");
		// A missing property object yields a null map, not an empty one.
		property = optJsontoMap(jo.optJSONObject("property"));
		childrens = ResBase.getResListFormJSONArray(JSONUtil.getJSONArray(jo, "childrens"));
		shareCount = jo.optLong("shareCount");
		iconUrl = jo.optString("iconUrl");
	}

	/**
	 * Builds a HashMap from the object's keys; a value that is not a String fails the cast and is
	 * printed and skipped, so {"a":"x","b":5} gives only a→x.
	 */
	private Map<String, String> optJsontoMap(JSONObject jsonObj) {
		if (jsonObj == null) {
			return null;
		}
		Map<String, String> map = new HashMap<String, String>();
		Iterator<String> iter = jsonObj.keys();
		while (iter.hasNext()) {
			String key = iter.next();
			try {
				String value = (String) jsonObj.get(key);
				map.put(key, value);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return map;
	}
}
