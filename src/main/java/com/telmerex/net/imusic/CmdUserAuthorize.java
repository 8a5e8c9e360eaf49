/*
 * Packages the user_authorize command: a Request that serializes device, channel and client
 * details on top of the shared request header, and a Response that parses the server reply into
 * session values, catalog lists, address config, user records, favourites and upgrade info. Both
 * halves call headerToJSON or headerFromJSON first and then handle their own keys, so body keys
 * handled later replace header keys of the same name. Parsing catches failures around each key or
 * list element, prints them and moves on instead of abandoning the whole object.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.Log;
import com.telmerex.net.imusic.element.Catalog;
import com.telmerex.net.imusic.element.Ring;
import com.telmerex.net.imusic.element.UserInfo;
import com.telmerex.net.util.JSONUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: CmdUserAuthorize
 * @Description: imusic上所有接口的授权接口，注意，该接口比较特殊，阅读其实列之前，请详细阅读
 */
public class CmdUserAuthorize extends CmdBase {
	public static final String cmdId = "user_authorize";

	public CmdUserAuthorize() {
		super();
		request = new Request();
		response = new Response();
	}

    /**
     * Builds a key from the command id, the request IMSI and session id: imsi "abc" with sid 7
     * gives "user_authorize-abc-7", and a null IMSI is concatenated as the text "null".
     */
    public String getMarkId() {
        return cmdId + "-" + request.imsi + "-" + request.sid;
    }

    @Override
	public String getCmdId() {
		return cmdId;
	}

	public Request request;

	@Override
	public JSONAble getRequest() {
		return request;
	}

	public Response response;

	@Override
	public JSONAble getResponse() {
		return response;
	}

	/**
	 * Fields are set by the caller before sending; the RequestHeader constructor has already
	 * filled the header fields from NetConfig by the time this object exists.
	 */
	public static class Request extends RequestHeader implements JSONAble {
		public String msid;// 主营业务ID，run_mode为用户有关的运行模式时才需要传
		public String channelId;// 渠道ID
		public String channelPassword;// 渠道密码
		public String subChannelId;// 渠道子ID
		public String softVersion;// 软件版本
		public String serviceCode;// 协议编号
		public String ua;// User-Agent(需编码,UrlEncode)
		public String appdata;// 应用参数
		public String cid;// 原CID
		public String clientVer;// 客户端软件版本
		public String cpu;// CPU(UrlEncode)
		public String clientMD5;// iMusic客户端文件的MD5
		public int platformId;// 平台:1:Android;2:IOS平台
		public String imei;// 手机唯一标识(UrlEncode)
		public int screenWidth;// 屏幕宽度
		public int screenHeight;// 屏幕高度

		/**
		 * Writes into the given object, or a fresh one when null, and returns it. org.json's put
		 * drops a key whose value is null, so unset String fields are left out, while platformId
		 * and the screen sizes are primitives and always appear, as 0 when unset.
		 */
		@Override
		public JSONObject toJSON(JSONObject json) {
			if (json == null) {
				json = new JSONObject();
			}
			try {
				// common json
				headerToJSON(json);
				json.put("channelId", channelId);
				json.put("channelPassword", channelPassword);
				json.put("subChannelId", subChannelId);
				json.put("serviceCode", serviceCode);
				json.put("ua", ua);
				json.put("clientVer", clientVer);
				json.put("screenWidth", screenWidth);
				json.put("screenHeight", screenHeight);
				json.put("platformId", platformId);
				json.put("imei", imei);
				// imsi and networkType were already written by headerToJSON; putting them again
				// overwrites those entries with the same field values.
				json.put("imsi", imsi);
				json.put("networkType", networkType);
				json.put("msid", msid);
				// Written under the lowercase key softversion, which fromJSON tries first.
				json.put("softversion", softVersion);
				json.put("appdata", appdata);
				json.put("cpu", cpu);
				json.put("clientMD5", clientMD5);
				json.put("cid", cid);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json;
		}

		/**
		 * Null or empty input returns before touching any field, and text that fails to parse is
		 * printed and ignored.
		 */
		public void fromJSON(String str) {
			if (str == null || str.length() == 0) {
				return;
			}
			try {
				JSONObject json = new JSONObject(str);
				fromJSON(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Fills the header first, then matches known body keys; a value of the wrong type throws
		 * ClassCastException inside the per-key try, which is printed, and the loop goes on to the
		 * next key.
		 */
		@Override
		public void fromJSON(JSONObject json) {
			if (json == null) {
				return;
			}
			headerFromJSON(json);
			Iterator<String> iter = json.keys();
			while (iter.hasNext()) {
				Object obj = null;
				String key = null;
				try {
					key = iter.next();
					obj = json.get(key);

					// Uses endsWith rather than equals, so any key ending in the exact text
					// channelId lands here; subChannelId does not match because of its capital C.
					if (key.endsWith("channelId")) {
						channelId = (String) obj;
						continue;
					}
					if (key.equals("channelPassword")) {
						channelPassword = (String) obj;
						continue;
					}
					if (key.equals("subChannelId")) {
						subChannelId = (String) obj;
						continue;
					}
					if (key.equals("serviceCode")) {
						serviceCode = (String) obj;
						continue;
					}
					if (key.equals("ua")) {
						ua = (String) obj;
						continue;
					}
					if (key.equals("clientVer")) {
						clientVer = (String) obj;
						continue;
					}
					if (key.equals("screenWidth")) {
						// A JSON integer parses as Integer, but a decimal or a long-sized number
						// fails the cast and leaves screenWidth as it was.
						screenWidth = (Integer) obj;
						continue;
					}
					if (key.equals("screenHeight")) {
						screenHeight = (Integer) obj;
						continue;
					}
					if (key.equals("imei")) {
						imei = (String) obj;
						continue;
					}
					if (key.equals("imsi")) {
						imsi = (String) obj;
						continue;
					}
					if (key.equals("networkType")) {
						networkType = (String) obj;
						continue;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// These optional keys are read after the loop through JSONUtil, with null passed as
			// the fallback argument.
			msid = JSONUtil.getString(json, "msid", null);
			// The value under softVersion is passed as the fallback for softversion, so the
			// lowercase key that toJSON writes is tried first.
			softVersion = JSONUtil.getString(json, "softversion", JSONUtil.getString(json, "softVersion", null));
			appdata = JSONUtil.getString(json, "appdata", null);
			cpu = JSONUtil.getString(json, "cpu", null);
			clientMD5 = JSONUtil.getString(json, "clientMD5", null);
			cid = JSONUtil.getString(json, "cid", null);
		}
	}

	/**
	 * Reply to the authorize command; fromJSON is the main entry point and toJSON rebuilds a JSON
	 * form of the parsed state.
	 */
	public static class Response extends ResponseHeader implements JSONAble {
		public Map<String, String> config;// 相关地址配置
		public int sid;// 服务ID
		public String protocolCode;// 协议编号
		public UserInfo userInfo;// 用户信息
		public List<Catalog> topCatalogs;// 顶级栏目列表
		public List<Catalog> homeTopCatalogs;// 首页顶级栏目
		public List<Ring> favourite;// 用户收藏的内容
		public Upgrade newerApp;// 客户端升级信息
		/**
		 * Read with optLong in fromJSON, so it becomes 0 rather than null when the key is missing.
		 */
		public Long classifyCatalog;
		public String serviceCode;// 服务编号
		public String sessionId;// 请求ID
		public UserInfo newMemberInfo;
		public Integer businessId;
		/**
		 * Non-static inner class, so each instance belongs to an enclosing Response; fromJSON
		 * creates one with new Upgrade() from inside that Response.
		 */
		public class Upgrade {
            public long id;//	version id
            public String progversion;//	版本号
            public String url;//	新版本下载地址
            public boolean forceUpdate;//	是否强制更新
            public String describe;//	描述

            /**
             * Reads the fields of the enclosing Response's newerApp; toJSON calls this method on
             * newerApp itself, so there both refer to the same object.
             */
            public JSONObject toJson() {
                JSONObject json = new JSONObject();
                try {
                    json.put("id", newerApp.id);
                    json.put("progversion",newerApp.progversion);
                    json.put("url", newerApp.url);
                    json.put("forceUpdate", newerApp.forceUpdate);
                    json.put("describe", newerApp.describe);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return json;
            }

			/**
			 * Returns null for a null string or text that fails to parse; otherwise delegates to
			 * the JSONObject overload, which fills and returns this instance.
			 */
			public Upgrade fromJson(String json) {
				Upgrade upgrade;
				if (json != null) {
					try {
						upgrade = fromJson(new JSONObject(json));
					} catch (JSONException e) {
                        upgrade = null;
						e.printStackTrace();
					}
				} else {
					upgrade=null;
				}
                return upgrade;
			}

            /**
             * Overwrites all five fields with org.json opt getters, so missing keys give 0, false
             * or the empty string instead of throwing.
             */
            public Upgrade fromJson(JSONObject json) {
                if (json == null) {
                    return null;
                } else {
                    id = json.optLong("id");
                    progversion = json.optString("progversion");
                    url = json.optString("url");
                    forceUpdate = json.optBoolean("forceUpdate");
                    describe = json.optString("describe");

                }
                return this;
            }
        }

		/**
		 * @see com.telmerex.net.JSONAble#toJSON(org.json.JSONObject)
		 */
		@Override
		public JSONObject toJSON(JSONObject json) {
			// Lists are always written, as empty arrays when null, and config as an empty object;
			// newerApp, userInfo and newMemberInfo are added only when set. Null String or boxed
			// fields such as businessId vanish because put removes a key given null.
			if (json == null) {
				json = new JSONObject();
			}
			try {
				headerToJSON(json);
				json.put("protocolCode", protocolCode);
				json.put("serviceCode", serviceCode);

				json.put("sid", sid);
				json.put("sessionId", sessionId);
				json.put("businessId",businessId);
				JSONArray jsonTopCatalog = new JSONArray();
				if (topCatalogs != null) {
					for (Catalog catalog : topCatalogs) {
						jsonTopCatalog.put(catalog.toJSON(null));
					}
				}
				json.put("topCatalogs", jsonTopCatalog);

				JSONArray jsonHomeTopCatalog = new JSONArray();
				if (homeTopCatalogs != null) {
					for (Catalog catalog : homeTopCatalogs) {
						jsonHomeTopCatalog.put(catalog.toJSON(null));
					}
				}
				json.put("homeTopCatalogs", jsonHomeTopCatalog);
				
				json.put("classifyCatalog", classifyCatalog);

				JSONArray jsonFav = new JSONArray();
				if (favourite != null) {
					for (Ring r : favourite) {
						jsonFav.put(r.toJSON(null));
					}
				}
				json.put("favourite", jsonFav);

				if(newerApp != null) {
					json.put("newerApp",newerApp.toJson());
				}

				JSONObject jsonConfig = new JSONObject();
				if (config != null) {
					for(String key : config.keySet()){
						jsonConfig.put(key, config.get(key));
					}
				}
				json.put("config", jsonConfig);

				if (userInfo != null) {
					json.put("userInfo", userInfo.toJSON(null));
				}
				if (newMemberInfo != null) {
					json.put("newMemberInfo", newMemberInfo.toJSON(null));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json;
		}

		/*
		 * 此方法将解析聚合了大量有关项的配置地址、栏目信息、用户收藏等。
		 */
		@Override
		public void fromJSON(JSONObject json) {
			// Each section is parsed on its own: scalar keys in a loop, then catalogs, config,
			// user records, classifyCatalog, newerApp and favourites. List fields are replaced
			// only when their array is present, so a reply without topCatalogs keeps the earlier
			// list.
			if (json == null) {
				return;
			}
			headerFromJSON(json);
			Iterator<String> iter = json.keys();
			while (iter.hasNext()) {
				Object obj = null;
				String key = null;
				try {
					key = iter.next();
					obj = json.get(key);
					// JSON null and the literal text "null" are both treated as absent, so the
					// matching field keeps its earlier value.
					if (obj == null || obj.toString().equals("null")) {
						continue;
					}
					// endsWith matches protocolCode and any other key ending in that text.
					if (key.endsWith("protocolCode")) {
						protocolCode = (String) obj;
						continue;
					}
					if (key.equals("serviceCode")) {
						serviceCode = (String) obj;
						continue;
					}
					if (key.equals("sid")) {
						// sid must arrive as a JSON integer; a string such as "7" fails the cast,
						// is printed, and leaves sid unchanged.
						sid = (Integer) obj;
						continue;
					}
					if (key.equals("sessionId")) {
						// Logs the runtime type before the cast, so a non-string sessionId still
						// shows up in the debug log even though the cast that follows throws.
						Log.debug(" value type:"
								+ String.valueOf(obj.getClass()) + " value:"
								+ obj);
						sessionId = (String) obj;
						continue;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			JSONArray jsonTopCatalogs = JSONUtil.getJSONArray(json,
					"topCatalogs");
			// A failing element is printed and skipped, so the list can be shorter than the array:
			// three elements with the second not an object give a two-item list.
			if (jsonTopCatalogs != null) {
				topCatalogs = new ArrayList<Catalog>();
				for (int i = 0; i < jsonTopCatalogs.length(); i++) {
					Catalog appCat = null;
					try {
						appCat = new Catalog();
						appCat.fromJSON((JSONObject)jsonTopCatalogs.get(i));
						topCatalogs.add(appCat);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			JSONArray jsonHomeTopCatalogs = JSONUtil.getJSONArray(json,
					"homeTopCatalogs");
			if (jsonHomeTopCatalogs != null) {
				homeTopCatalogs = new ArrayList<Catalog>();
				for (int i = 0; i < jsonHomeTopCatalogs.length(); i++) {
					Catalog appCat = null;
					try {
						appCat = new Catalog();
						appCat.fromJSON((JSONObject)jsonHomeTopCatalogs.get(i));
						homeTopCatalogs.add(appCat);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			JSONObject jsonConfig = JSONUtil.getJSONObject(json, "config");
			// config is always replaced by a new map, so it is empty, never null, after parsing
			// even when the reply has no config object.
			config = new HashMap<String, String>();
			if (jsonConfig != null) {
				iter = jsonConfig.keys();
				while(iter.hasNext()){
					String key = iter.next();
					String val = null;
					try {
						// A non-string value fails the cast; val stays null and the key is still
						// stored, mapped to null.
						val = (String)jsonConfig.get(key);
					} catch (Exception e) {
						e.printStackTrace();
					}
					config.put(key, val);
				}
			}

			// The existing userInfo is reused when present and created otherwise, so after parsing
			// the field is never null.
			JSONObject jsonUserInfo = JSONUtil.getJSONObject(json, "userInfo");
			if (userInfo == null) {
				userInfo = new UserInfo();
			}
			userInfo.fromJSON(jsonUserInfo);
			
			// Reuses the same local for newMemberInfo, which is likewise created when null and
			// then filled.
			jsonUserInfo = JSONUtil.getJSONObject(json, "newMemberInfo");
			if (newMemberInfo == null) {
				newMemberInfo = new UserInfo();
			}
			newMemberInfo.fromJSON(jsonUserInfo);

			classifyCatalog = json.optLong("classifyCatalog");

			// fromJson(null) returns null, so newerApp becomes null whenever the reply lacks a
			// newerApp object, discarding any earlier value.
			newerApp = new Upgrade().fromJson(json.optJSONObject("newerApp"));

			// 得到收藏的内容
			JSONArray arrRing = JSONUtil.getJSONArray(json,
					"favourite");
			// Rings are parsed per element like the catalogs, but this loop catches only
			// JSONException.
			if (arrRing != null) {
				favourite = new ArrayList<Ring>();
				for (int i = 0; i < arrRing.length(); i++) {
					try {
						Ring ring = new Ring();
						ring.fromJSON((JSONObject) arrRing.get(i));
						favourite.add(ring);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		}
	}
}
