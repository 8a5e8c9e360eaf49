/*
 * Describes the catalog list command: a request naming a catalog id and page, and a response that
 * parses a catalogBeanList array into CatalogBean objects. The constructor creates both halves.
 * Response.fromJSON reads the header and keeps the raw JSON in jsObject. It then copies eleven
 * fields for each array entry, using an empty string or 0 when a key is missing. Only parsing is
 * supported, and toJSON returns null.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.element.CatalogBean;
import com.telmerex.net.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CmdGetCatalogList {
	public static final String cmdId = "get_catalog_list"; // 指令ID

	public Request request = null;
	public Response response = null;

	public CmdGetCatalogList() {
		request = new Request();
		response = new Response();
	}

	public static class Request extends RequestHeader {
		public long catalogId;
		public Integer page;
		public Integer size;
	}

	public static class Response extends ResponseHeader implements JSONAble {
		public List<CatalogBean> catalogBeanList;
		public String parentPath;
		public JSONObject jsObject;

		@Override
		public void fromJSON(JSONObject json) {
			if(json!=null){
				headerFromJSON(json);
				// Keeps a reference to the full response object, including the keys not mapped
				// below.
				jsObject = json;
				//json格式解析API
				catalogBeanList = new ArrayList<CatalogBean>();						//得到列表
				// The list was reset just above, so when this lookup gives null the result is an
				// empty list, not null.
				JSONArray catalogBeanListJSONArr = JSONUtil.getJSONArray(json, "catalogBeanList");
				if(catalogBeanListJSONArr != null){
					for(int i = 0; i<catalogBeanListJSONArr.length(); i++){			//for循环得到列表中的一个元素
						JSONObject catalogBeanJSONOb = null;
						try {
							// An entry that is not an object is printed and skipped, so the list
							// can be shorter than the array.
							catalogBeanJSONOb = catalogBeanListJSONArr.getJSONObject(i);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if(catalogBeanJSONOb != null){								//如果catalogBean不为null解析内容
							CatalogBean bean = new CatalogBean();
							bean.name = JSONUtil.getString(catalogBeanJSONOb,"name", "");	//catalogBean内容得到
							bean.pic_url = JSONUtil.getString(catalogBeanJSONOb,"pic_url", "");
							// resid, price and the two counts are read as long and default to 0.
							bean.resid = JSONUtil.getLong(catalogBeanJSONOb, "resid", 0);
							bean.big_pic_url = JSONUtil.getString(catalogBeanJSONOb,"big_pic_url", "");
							bean.fee_id = JSONUtil.getString(catalogBeanJSONOb,"fee_id", "");
							bean.price = JSONUtil.getLong(catalogBeanJSONOb, "price", 0);
							bean.desc = JSONUtil.getString(catalogBeanJSONOb,"desc", "");
							bean.favorite_count = JSONUtil.getLong(catalogBeanJSONOb,"favorite_count", 0);
							bean.commentCount = JSONUtil.getLong(catalogBeanJSONOb,"commentCount", 0);
							bean.shareUrl = JSONUtil.getString(catalogBeanJSONOb,"shareUrl", "");
							bean.children_type = JSONUtil.getString(catalogBeanJSONOb, "children_type", "");
							catalogBeanList.add(bean);	//添加到列表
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
