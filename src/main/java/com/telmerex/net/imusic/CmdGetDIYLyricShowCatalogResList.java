/*
 * Parses the response of the same command id as the DIY catalog resource list into groups of
 * MySong, one group for each inner array of catalogResList. Each song gets resType 5, resId and
 * song_id from song_id, and song_name with songName as the fallback. It also gets the tag fields,
 * mv_url and a listen url from the nested zlListenURL object, but no QQ url entries. parentPath
 * defaults to the text 0, and toJSON returns null.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.element.MySong;
import com.telmerex.net.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CmdGetDIYLyricShowCatalogResList {
	public static final String cmdId = "get_catalog_res_list"; // 指令ID

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		public String ids;
		
	}

	public static class Response extends ResponseHeader implements JSONAble {
		public String message;
		public String parentPath;
		public List<List<MySong>> catalogResList;
		@Override
		public void fromJSON(JSONObject json) {
			if(json!=null){
				headerFromJSON(json);
				catalogResList = new ArrayList<List<MySong>>();
						//得到列表
				parentPath = JSONUtil.getString(json, "parentPath", "0");
				JSONArray sjson = JSONUtil.getJSONArray(json, "catalogResList");
				if(sjson != null){
					// One try wraps the outer loop, so an outer element that is not an array ends
					// parsing and only the groups before it are kept.
					try {
						for(int k =0;k<sjson.length();k++){
							JSONArray jojsong = sjson.getJSONArray(k);
							if(jojsong != null){
								List<MySong>  mySongList = new ArrayList<MySong>();
								for(int i = 0; i<jojsong.length(); i++){			//for循环得到列表中的一个元素
									JSONObject jo = null;
									try {
										// An entry that is not an object is printed and skipped,
										// and the rest of the group is still read.
										jo = jojsong.getJSONObject(i);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									if(jo != null){				
										MySong newsong = new MySong();
										newsong.resType = 5;
										newsong.resId = JSONUtil.getInt(jo, "song_id", 0);
										newsong.song_id = JSONUtil.getInt(jo, "song_id", 0);
										newsong.song_name = JSONUtil.getString(jo, "song_name", "");
										// The camelCase key songName is read only when song_name
										// gives the empty default.
										if(newsong.song_name.equals(""))
										{
											newsong.song_name = JSONUtil.getString(jo, "songName", "");
										}
										newsong.favorite_count = JSONUtil.getInt(jo, "favorite_count", 0);
										newsong.singer_id = JSONUtil.getInt(jo, "singer_id", 0);
										newsong.singer_name = JSONUtil.getString(jo, "singer_name", "");
										newsong.mv_tag = JSONUtil.getInt(jo, "mv_tag", 0);
										newsong.surpass_tag = JSONUtil.getInt(jo, "surpass_tag", 0);
										newsong.sq_tag = JSONUtil.getInt(jo, "sq_tag", 0);
										newsong.hq_tag = JSONUtil.getInt(jo, "hq_tag", 0);
										newsong.mv_url = JSONUtil.getString(jo, "mv_url", "");
										JSONObject Listeninfo_object = JSONUtil.getJSONObject(jo, "zlListenURL");
										// The url is read from the url key inside the nested
										// zlListenURL object, not from the song itself.
										newsong.url = JSONUtil.getString(Listeninfo_object, "url", "");
										mySongList.add(newsong);	//添加到列表
									}
								}
								// An inner array with no usable songs still adds an empty group,
								// so each group keeps the position of its inner array.
								catalogResList.add(mySongList);
							}
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			}
		}

		@Override	
		public JSONObject toJSON(JSONObject jsonObject) {
			return null;
		}
	}
}
