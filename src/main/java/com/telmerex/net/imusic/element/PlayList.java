/*
 * Playlist resource built on ResBase, adding creator details, counters, visibility and a list of
 * child resources, with JSON conversion and a copy method. toJSON and fromJSON first let ResBase
 * handle its own fields on the same JSON object, then add this class's fields. Children go out
 * through each ResBase's own toJSON and come back through ResBase.getResListFormJSONArray. A new
 * PlayList starts with resType 34 and childrenType 5, and fromJSON falls back to childrenType 5
 * when the key is missing.
 */
package com.telmerex.net.imusic.element;

import com.telmerex.net.util.JSONUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 播单
 * 
 */
public class PlayList extends ResBase {

	public String price;// 价格
	public int childrenType;// 子元素类型
	public int childrenCount;// 子元素数量
	public String creator;// 创建人
	public String creatorImage; // 创建者图标
	public long creatorAccount;	// 创建者帐号ID
	public long creatorUserId; // 创建者用户ID
	public long listenCount; // 收听总次数
	public long faviorCount;// 收藏总数
	public long commentCount;// 评论总数
	public long shareCount;// 分享总数
	public String updatedDate;// 更新时间
	public String tags;// 标签
	public int isPublic;//0/1，是否公开
	public List<ResBase> childrens;
	
	public CatalogFlag flag;
	
	public PlayList(){
		resType = 34;
		childrenType = 5; 
	}

	/**
	 * Shallow copy: childrens, picture and flag are shared with the source, so changing a list or
	 * the flag shows up in both.
	 */
	@Override
	public PlayList clone() {
		// Starting from the constructor sets the defaults, but every field, resType included, is
		// then overwritten with the source's value.
		PlayList pl = new PlayList();
		pl.price = price;
		pl.childrenType = childrenType;
		pl.childrenCount = childrenCount;
		pl.creator = creator;
		pl.creatorImage = creatorImage;
		pl.creatorUserId = creatorUserId;
		pl.creatorAccount = creatorAccount;
		pl.listenCount = listenCount;
		pl.faviorCount = faviorCount;
		pl.commentCount = commentCount;
		pl.shareCount = shareCount;
		pl.updatedDate = updatedDate;
		pl.tags = tags;
		pl.isPublic = isPublic;
		pl.childrens = childrens;
		pl.flag=this.flag;
		pl.resName = this.resName;
		pl.resId = this.resId;
		pl.resType = this.resType;
		pl.resDesc = this.resDesc;
		pl.parentId = this.parentId;
		pl.pic = this.pic;
		pl.picture = this.picture;
		return pl;
	}

	@Override
	public JSONObject toJSON(JSONObject jsonObject) {
		if(jsonObject == null){
			jsonObject = new JSONObject();
		}
		// Passes the same object to ResBase so its fields are placed in this JSON before the
		// playlist fields.
		super.toJSON(jsonObject);
		try {
			jsonObject.put("price", price);
			jsonObject.put("childrenType", childrenType);
			jsonObject.put("childrenCount", childrenCount);
			jsonObject.put("creator", creator);
			jsonObject.put("creatorImage", creatorImage);
			jsonObject.put("creatorAccount", creatorAccount);
			jsonObject.put("creatorUserId", creatorUserId);
			jsonObject.put("listenCount", listenCount);
			jsonObject.put("faviorCount", faviorCount);
			jsonObject.put("commentCount", commentCount);
			jsonObject.put("shareCount", shareCount);
			jsonObject.put("updatedDate", updatedDate);
			jsonObject.put("tags", tags);
			jsonObject.put("isPublic", isPublic);
			JSONArray arrayChildren = new JSONArray();
			if(childrens != null){
				for(ResBase resBase : childrens){
					arrayChildren.put(resBase.toJSON(null));
				}
			}
			jsonObject.put("childrens", arrayChildren);
			if(flag!=null)
				jsonObject.put("flag", flag.toJSON(null));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	@Override
	public void fromJSON(JSONObject json) {
		if (json != null) {
			// The shared ResBase fields are read first, from the same JSON.
			super.fromJSON(json);
			price = JSONUtil.getString(json, "price", null);
			childrenType = JSONUtil.getInt(json, "childrenType", 5);
			childrenCount = JSONUtil.getInt(json, "childrenCount", 0);
			creator = JSONUtil.getString(json, "creator", null);
			creatorImage = JSONUtil.getString(json, "creatorImage", null);
			creatorAccount = JSONUtil.getLong(json, "creatorAccount", 0);
			creatorUserId = JSONUtil.getLong(json, "creatorUserId", 0);
			listenCount = JSONUtil.getLong(json, "listenCount", 0);
			faviorCount = JSONUtil.getLong(json, "faviorCount", 0);
			commentCount = JSONUtil.getLong(json, "commentCount", 0);
			shareCount = JSONUtil.getLong(json, "shareCount", 0);
			updatedDate = JSONUtil.getString(json, "updatedDate", null);
			tags = JSONUtil.getString(json, "tags", null);
			isPublic = JSONUtil.getInt(json, "isPublic", 0);
			// The children are rebuilt by ResBase.getResListFormJSONArray, not parsed here.
			childrens = ResBase.getResListFormJSONArray(JSONUtil.getJSONArray(json, "childrens"));
			JSONObject jsonFlag = JSONUtil.getJSONObject(json, "flag");
			// When flag is absent, the field keeps its earlier value instead of being reset to
			// null.
			if(jsonFlag!=null) {
				flag=new CatalogFlag();
				flag.fromJSON(jsonFlag);
			}
		}
	}
}
