/*
 * Message pair for get_users_favorite_list whose Response parses its own JSON: it reads the
 * header, then hands the resList array to ResBase for typed decoding.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.ResBase;

import java.util.List;

import org.json.JSONObject;

/**
 * 大家喜欢的资源列表
 */
public class CmdGetUsersFavoriteList {
	public static final String cmdId = "get_users_favorite_list";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
	}

	public static class Response extends ResponseHeader {
		public List<ResBase> resList;

		/**
		 * 资源按resType解析为各自的类型
		 */
		public void fromJSON(JSONObject json) {
			// With null input the header and resList keep their current values.
			if (json == null) {
				return;
			}
			super.headerFromJSON(json);
			// optJSONArray returns null if resList is absent or not an array.
			resList = ResBase.getResListFormJSONArray(json.optJSONArray("resList"));
		}
	}
}
