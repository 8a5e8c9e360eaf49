/*
 * Describes the catalog songs command, whose response turns a songlist array into Song objects.
 * Request and Response are inner classes, so outside code can only create them through an instance
 * of this class; the constructor makes one of each. fromJSON reads the header and keeps the raw
 * JSON. It fills ten Song fields per entry, defaulting to an empty string or 0, and toJSON returns
 * null.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.element.Song;
import com.telmerex.net.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CmdGetCatalogSongs {
	public static final String cmdId = "get_catalog_songs"; // 指令ID

	public Request request = null;
	public Response response = null;

	public CmdGetCatalogSongs() {
		request = new Request();
		response = new Response();
	}

	public class Request extends RequestHeader{
		public int page;
		public int size;
		public long catalogId;
	}

	public class Response extends ResponseHeader implements JSONAble {
		
		public int count;
		public List<Song> songlist;
		
		public JSONObject jsObject;

		@Override
		public void fromJSON(JSONObject json) {
			if(json!=null){
				headerFromJSON(json);
				jsObject = json;
				//json格式解析API
				songlist = new ArrayList<Song>();						//得到列表
				// The list was reset just above, so when this lookup gives null the result is an
				// empty list, not null.
				JSONArray songlistJSONArr = JSONUtil.getJSONArray(json, "songlist");
				if(songlistJSONArr != null){
					for(int i = 0; i<songlistJSONArr.length(); i++){			//for循环得到列表中的一个元素
						JSONObject songJSONOb = null;
						try {
							// An entry that is not an object is printed and skipped, so songlist
							// can be shorter than the array.
							songJSONOb = songlistJSONArr.getJSONObject(i);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if(songJSONOb != null){								//如果song不为null解析内容
							Song song = new Song();
							// song_id and the tag and count fields are ints that default to 0. The
							// name and crbt_id fields default to empty strings.
							song.song_id = JSONUtil.getInt(songJSONOb, "song_id", 0);	//song内容得到
							song.song_name = JSONUtil.getString(songJSONOb,"song_name", "");
							song.singer_name = JSONUtil.getString(songJSONOb,"singer_name", "");	
							song.crbt_id = JSONUtil.getString(songJSONOb,"crbt_id", "");
							song.mv_tag = JSONUtil.getInt(songJSONOb, "mv_tag", 0);
							song.surpass_tag = JSONUtil.getInt(songJSONOb, "surpass_tag", 0);					
							song.sq_tag = JSONUtil.getInt(songJSONOb, "sq_tag", 0);
							song.hq_tag = JSONUtil.getInt(songJSONOb, "hq_tag", 0);
							song.listen_count = JSONUtil.getInt(songJSONOb, "listen_count", 0);
							song.favorite_count = JSONUtil.getInt(songJSONOb, "favorite_count", 0);
							songlist.add(song);	//添加到列表
						}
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
