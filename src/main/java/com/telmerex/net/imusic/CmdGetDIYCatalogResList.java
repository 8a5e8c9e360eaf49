/*
 * Parses the response of the catalog resource list command, where catalogResList is an array of
 * arrays and each inner array becomes one list of MySong. Each song gets resType 5 and a resId
 * equal to its song_id. Its name comes from song_name, or else songName, and its listen url comes
 * from the nested zlListenURL object. QQ url entries come from qqInfo, or from qq_info when qqInfo
 * is absent. parentPath defaults to the text 0; the request carries only an ids string, and toJSON
 * returns null.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.element.MySong;
import com.telmerex.net.imusic.element.QQ_url_list;
import com.telmerex.net.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CmdGetDIYCatalogResList {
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
				// Reset before parsing, so catalogResList is a list whenever a non-null json is
				// passed, even if the array key is absent.
				catalogResList = new ArrayList<List<MySong>>();
						//得到列表
				parentPath = JSONUtil.getString(json, "parentPath", "0");
				JSONArray sjson = JSONUtil.getJSONArray(json, "catalogResList");
				if(sjson != null){
					// One try wraps the outer loop, so an outer element that is not an array ends
					// parsing. Groups already added are kept and the later groups are dropped.
					try {
						for(int k =0;k<sjson.length();k++){
							JSONArray jojsong = sjson.getJSONArray(k);
							if(jojsong != null){
								List<MySong>  mySongList = new ArrayList<MySong>();
								for(int i = 0; i<jojsong.length(); i++){			//for循环得到列表中的一个元素
									JSONObject jo = null;
									try {
										// An inner entry that is not an object is printed and
										// skipped, and the rest of the group is still read.
										jo = jojsong.getJSONObject(i);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									if(jo != null){				
										MySong newsong = new MySong();
										newsong.resType = 5;
										// resId and song_id both come from song_id, so a song
										// without that key has 0 in both.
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
										// The url is read from the url key inside the nested
										// zlListenURL object, not from the song object itself.
										JSONObject Listeninfo_object = JSONUtil.getJSONObject(jo, "zlListenURL");
										newsong.url = JSONUtil.getString(Listeninfo_object, "url", "");
										
										System.out.println("~~~~newsong.url~~"+newsong.url);
										// qqInfo is tried first and qq_info only when qqInfo is
										// missing, so when both keys are present the qqInfo object
										// wins.
										JSONObject qqinfo_object = JSONUtil.getJSONObject(jo, "qqInfo");
										if(qqinfo_object == null){
											qqinfo_object = JSONUtil.getJSONObject(jo, "qq_info");
										}
										JSONArray qqinfo_list = JSONUtil.getJSONArray(qqinfo_object, "qq_url_list");
										// A missing list adds no QQ entries. Otherwise each array
										// object item becomes one QQ_url_list on the song.
										for(int j=0;qqinfo_list != null && j<qqinfo_list.length();j++) {
											try {
												// Reuses jo for each QQ entry. The song has already
												// read all its own fields, so overwriting jo here
												// loses nothing. An entry that is not an object is
												// skipped.
												jo = qqinfo_list.getJSONObject(j);
											} catch (JSONException e) {
												e.printStackTrace();
												continue;
											}
											QQ_url_list qqlist = new QQ_url_list();
											qqlist.type = JSONUtil.getInt(jo, "type", 0);
											qqlist.type_des = JSONUtil.getString(jo, "type_des", "");
											qqlist.url = JSONUtil.getString(jo, "url", "");
											qqlist.size = JSONUtil.getString(jo, "size", "");
											System.out.println("");
											// m_qqlist is appended to, so it must already be a
											// list when a MySong is constructed.
											newsong.m_qqlist.add(qqlist);
										}
										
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
