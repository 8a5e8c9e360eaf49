/*
 * Shelf entry extending ResBase whose toJSON and fromJSON handle only the keys for the fields
 * declared here, without calling the ResBase versions. toString renders those fields as one line
 * of text.
 */
package com.telmerex.net.imusic.element;

import com.telmerex.net.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CatalogBean extends ResBase {

	public String name;// 语音名字
	public String pic_url;// 图片
	public long resid;// 货架id
	public String big_pic_url;
	public String fee_id;
	public long price;
	public String desc;
	public long favorite_count;
	public long commentCount;
	public String shareUrl;
	public String children_type;
	public int id;

	@Override
	public String toString() {
		return "CatalogBean [name=" + name + ", pic_url=" + pic_url + ", resid=" + resid + ", big_pic_url="
				+ big_pic_url + ", fee_id=" + fee_id + ", price=" + price + ", desc=" + desc + ", favorite_count="
				+ favorite_count + ", commentCount=" + commentCount + ", shareUrl=" + shareUrl + ", children_type="
				+ children_type + "id=" + id + "]";
	}

	@Override
	public JSONObject toJSON(JSONObject jo) {
		if (null == jo) {
			jo = new JSONObject();
		}

		try {
			jo.put("name", name);
			jo.put("pic_url", pic_url);
			jo.put("resid", resid);
			jo.put("big_pic_url", big_pic_url);
			jo.put("fee_id", fee_id);
			jo.put("price", price);
			jo.put("desc", desc);
			jo.put("favorite_count", favorite_count);
			jo.put("commentCount", commentCount);
			jo.put("shareUrl", shareUrl);
			jo.put("children_type", children_type);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}

	/**
	 * Strings are read with null as the default and numbers with 0; id is not read and keeps its
	 * current value.
	 */
	@Override
	public void fromJSON(JSONObject jo) {
		if (null == jo) {
			return;
		}

		name = JSONUtil.getString(jo, "name", null);
		pic_url = JSONUtil.getString(jo, "pic_url", null);
		resid = JSONUtil.getLong(jo, "resid", 0L);
		big_pic_url = JSONUtil.getString(jo, "big_pic_url", null);
		fee_id = JSONUtil.getString(jo, "fee_id", null);
		price = JSONUtil.getLong(jo, "price", 0L);
		desc = JSONUtil.getString(jo, "desc", null);
		favorite_count = JSONUtil.getLong(jo, "favorite_count", 0L);
		commentCount = JSONUtil.getLong(jo, "commentCount", 0L);
		shareUrl = JSONUtil.getString(jo, "shareUrl", null);
		children_type = JSONUtil.getString(jo, "children_type", null);
	}

}
