/*
 * Recommended-app element that extends ResBase and adds five string fields, writing and reading
 * them after the ResBase fields in both directions.
 */
package com.telmerex.net.imusic.element;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐应用（resType 65）
 */
public class App extends ResBase {
	private static final long serialVersionUID = 1L;

	public String name;//应用名称
	public String appPackage;//包名
	public String appUrl;//下载地址
	public String logo;
	public String icon;

	@Override
	public JSONObject toJSON(JSONObject json) {
		// The base class writes its keys first, and the object it returns then receives the app
		// keys.
		json = super.toJSON(json);
		try {
			json.put("name", name);
			json.put("appPackage", appPackage);
			json.put("appUrl", appUrl);
			json.put("logo", logo);
			json.put("icon", icon);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public void fromJSON(JSONObject json) {
		// Checked here, before super.fromJSON, so null input changes no field at all.
		if (json == null) {
			return;
		}
		super.fromJSON(json);
		// A null fallback keeps each absent key as null instead of an empty string.
		name = json.optString("name", null);
		appPackage = json.optString("appPackage", null);
		appUrl = json.optString("appUrl", null);
		logo = json.optString("logo", null);
		icon = json.optString("icon", null);
	}
}
