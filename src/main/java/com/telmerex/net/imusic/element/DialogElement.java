/*
 * Holds a dialog described by JSON (message, title, buttons, an optional mini player) and converts
 * it to and from JSON. toJSON writes the plain fields first, then each nested Button or MiniPlayer
 * through its own toJSON(null), so each nested object becomes a new JSONObject. fromJSON rebuilds
 * the lists and nested objects the same way in reverse. Button and MiniPlayer follow the same
 * JSONAble pattern for their own fields. A JSONException is printed and then swallowed, so the
 * result can be a partly filled object or partly filled JSON rather than an error.
 */
package com.telmerex.net.imusic.element;

import com.telmerex.net.JSONAble;
import com.telmerex.net.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogElement implements JSONAble {
	public int displayPlayer;// 是否展示播放器
	public String input;// 输入框文本，如果有这个字段说明有输入框
	// 以下是对话框内容
	public String message;
	public String title;

	public List<Button> buttons;
	public List<Button> extButtons;
	public Button sureButtonString;
	public int type;

	public MiniPlayer miniPlayer;
	
	public String operator;//确定按钮的点击工作
	
	public String inputHint;//输入hint

	@Override
	public JSONObject toJSON(JSONObject json) {
		if (json == null) {
			json = new JSONObject();
		}
		try {
			json.put("displayPlayer", displayPlayer);
			json.put("message", message);
			json.put("title", title);
			json.put("type", type);
			json.put("inputHint", inputHint);
			json.put("operator", operator);
			if (sureButtonString != null) {
				json.put("sureButtonString", sureButtonString.toJSON(null));
			}
			if (buttons != null) {
				JSONArray ar = new JSONArray();
				for (Button button : buttons) {
					ar.put(button.toJSON(null));
				}
				json.put("buttons", ar);
			}
			if (extButtons != null) {
				JSONArray ar = new JSONArray();
				for (Button button : extButtons) {
					ar.put(button.toJSON(null));
				}
				json.put("extButtons", ar);
			}
			if (miniPlayer != null) {
				json.put("miniPlayer", miniPlayer.toJSON(null));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}

	@Override
	public void fromJSON(JSONObject json) {
		if (json != null) {
			displayPlayer = JSONUtil.getInt(json, "displayPlayer", 0);
			message = JSONUtil.getString(json, "message", null);
			title = JSONUtil.getString(json, "title", null);
			type = JSONUtil.getInt(json, "type", 0);
			// optString gives an empty string for a missing key, unlike the JSONUtil.getString
			// calls above, which fall back to null.
			inputHint = json.optString("inputHint");
			operator = json.optString("operator");
			// The lists are created before any array is read, so a JSONException partway through
			// keeps the buttons parsed up to that point.
			buttons = new ArrayList<DialogElement.Button>();
			extButtons = new ArrayList<DialogElement.Button>();
			JSONArray ar = JSONUtil.getJSONArray(json, "buttons");
			JSONArray ebtns = JSONUtil.getJSONArray(json, "extButtons");
			try {
				for (int i = 0, s = ar.length(); i < s; i++) {
					Button btn = new Button();
					btn.fromJSON(ar.getJSONObject(i));
					buttons.add(btn);
				}
				for (int i = 0, s = ebtns.length(); i < s; i++) {
					Button btn = new Button();
					btn.fromJSON(ebtns.getJSONObject(i));
					extButtons.add(btn);
				}
				// A Button and a MiniPlayer are created whether or not their keys are present.
				// After a parse that throws nothing, both fields are non-null even for a dialog
				// without them.
				sureButtonString = new Button();
				sureButtonString
						.fromJSON(JSONUtil.getJSONObject(json, "sureButtonString"));

				miniPlayer = new MiniPlayer();
				miniPlayer.fromJSON(JSONUtil.getJSONObject(json, "miniPlayer"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public static class Button implements JSONAble {
		public String color;
		public String icon;// 图标
		public boolean isDefault;// 是否是默认按钮
		public String text;

		public String textColor;// 文本颜色
		public String url;// 点击执行的命令
		public boolean useable;

		public String clickColor;

		@Override
		public JSONObject toJSON(JSONObject json) {
			if (json == null) {
				json = new JSONObject();
			}
			try {
				json.put("url", url);
				json.put("text", text);
				json.put("useable", useable);
				json.put("color", color);
				json.put("icon", icon);
				json.put("textColor", textColor);
				json.put("isDefault", isDefault);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return json;
		}

		@Override
		public void fromJSON(JSONObject json) {
			if (json != null) {
				color = JSONUtil.getString(json, "color", null);
				icon = JSONUtil.getString(json, "icon", null);
				isDefault = JSONUtil.getBoolean(json, "isDefault", false);
				text = JSONUtil.getString(json, "text", null);
				textColor = JSONUtil.getString(json, "textColor", null);
				url = JSONUtil.getString(json, "url", null);
				useable = JSONUtil.getBoolean(json, "useable", false);
			}
		}

	}

	public static class MiniPlayer implements JSONAble {
		public String message;
		public String singer;
		public String song;
		public String url;

		@Override
		public JSONObject toJSON(JSONObject json) {
			if (json == null) {
				json = new JSONObject();
			}
			try {
				json.put("song", song);
				json.put("singer", singer);
				json.put("url", url);
				json.put("message", message);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json;
		}

		@Override
		public void fromJSON(JSONObject json) {
			if (json != null) {
				singer = JSONUtil.getString(json, "singer", null);
				song = JSONUtil.getString(json, "song", null);
				url = JSONUtil.getString(json, "url", null);
				message = JSONUtil.getString(json, "message", null);
			}
		}

	}

}
