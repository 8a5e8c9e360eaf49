/*
 * A base resource node of a tree-shaped resource model, read from and written to org.json objects.
 * getResFromJSON reads "resType", picks a subclass, and lets that subclass's fromJSON fill it.
 * getResListFormJSONArray applies this to each array element and drops any element it cannot
 * build. toJSON and fromJSON here handle the shared fields and the picture list, and subclasses
 * call them on the same object alongside their own keys. Equality and hashing are keyed on resId
 * together with resType, so two parsed copies of one resource match in sets and maps.
 */
package com.telmerex.net.imusic.element;

import com.telmerex.net.JSONAble;
import com.telmerex.net.util.JSONUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 树形结构中每个节点对应的资源体的基类
 */
public class ResBase implements JSONAble, Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * These codes are compared against the "resType" key in getResFromJSON; a code with no case
	 * there yields no object at all.
	 */
	public static final int RES_TYPE_TEXT = 3;
	public static final int RES_TYPE_COLOR_RING = 4;
	public static final int RES_TYPE_RING_VOICE = 5;
	public static final int RES_TYPE_RING_VEDIO = 6;
	public static final int RES_TYPE_CATALOG_BLANK = 10; //空白目录
	public static final int RES_TYPE_CATALOG_COLUMN = 32; // 栏目目录目录
	public static final int RES_TYPE_RING_BOX = 33; //彩铃盒子
    public static final int RES_TYPE_CATALOG_SORT = 3241; // 分类导航目录
    public static final int RES_TYPE_CATALOG_RING_ENTRY = 3240; // 铃声彩铃首页目录
    public static final int RES_TYPE_CATALOG_HOME_BANNER = 3238;//彩铃首页banner目录
    public static final int RES_TYPE_CATALOG_HOME_JING_XUAN = 3239; //彩铃首页精选目录
	public static final int RES_TYPE_CATALOG_TOP_MSG = 3220;//公告目录
	public static final int RES_TYPE_CATALOG_CONTENT_RING = 3221;//现成铃声tab目录
	public static final int RES_TYPE_CATALOG_NEWSONG_LISTEN = 3222;//最新听歌识曲
	public static final int RES_TYPE_CATALOG_RECOMMEND = 3223;//推荐
	public static final int RES_TYPE_CATALOG_WILD_RING = 3224;//野生铃声分类
	public static final int RES_TYPE_CATALOG_HOT_RING = 3225;//最热铃声排行
	public static final int RES_TYPE_CATALOG_SPECIAL = 3226;//专辑列表
	public static final int RES_TYPE_CATALOG_SORT_RING=3227;//铃声分裂
	public static final int RES_TYPE_CATALOG_RANK = 3228;  // 排行榜
	public static final int RES_TYPE_CATALOG_RHMSWK=3230;//本周听歌识曲
	public static final int RES_TYPE_CATALOG_TODAYUPDATE=3231;//今日更新
	//评论分组标题
	public static final int RES_TYPE_CATALOG_COMMENTFORYOU=3232;
	public static final int RES_TYPE_CATALOG_REPALY_USERQUAN=3233;
	public static final int RES_TYPE_CATALOG_REPALY=3234;
	public static final int RES_TYPE_CATALOG_USERQUAN=3235;
	public static final int RES_TYPE_CATALOG_REPLYTOP=3236;
	public static final int RES_TYPE_CATALOG_REPLYTITLE=3237;
    public static final int RES_TYPE_CATALOG_DIVIDER = 3243;

    public static final int RES_TYPE_CATALOG_GIF = 3242; // gif
	public static final int RES_TYPE_CATALOG_UGC_MULTI = 3244; // 多图目录
    public static final int RES_TYPE_CATALOG_TOPIC = 3245;
	public static final int RES_TYPE_TOPIC = 91;
    public static final int RES_TYPE_TOPIC_SEARCHED = 92;

	public static final int RES_TYPE_SINGER = 54; // 歌手信息资源
	public static final int RES_TYPE_ALBUM = 44;
	public static final int RES_TYPE_PLAYLIST = 34;
	public static final int RES_TYPE_ADVERTISE = 66; // 广告位类型
	public static final int RES_TYPE_RADIO = 80;     // 电台类型
    public static final int RES_TYPE_CATEGORY = 70;  // 分类
	public static final int RES_TYPE_APP = 65;
	public static final int RES_TYPE_UGC = 82;     // UGC类型
	public static final int RES_TYPE_USERRELATION = 83;
	public static final int RES_TYPE_EXPRESSION = 84; //表情
    public static final int RES_TYPE_UGC_RING = 85; // 用户铃声

	/**
	 * resId and resType together form the identity used by equals and hashCode.
	 */
	public long resId;
	public long parentId;
	public int resType;
	public String resName;
	public String resDesc;
	/**
	 * pic is copied as a plain string, while the default-picture getters search only the picture
	 * list below.
	 */
	public String pic;
	/**
	 * This stays null until fromJSON finds a "picture" array; toJSON then writes an empty array.
	 */
	public List<Picture> picture;

	/**
	 * 获取此资源对应的默认图片对象
	 */
	public Picture getDefaultPic() {
		// The first Picture flagged isTitle wins. A null list, an empty list and a list with no
		// title picture all give null.
		if (this.picture == null) {
			return null;
		}
		for (Picture picture : this.picture) {
			if (picture.isTitle) {
				return picture;
			}
		}
		return null;
	}

	/**
	 * 获取此资源对应的默认大图的地址
	 */
	public String getDefaultBigPic() {
		// This does the same search as getDefaultPic but returns that picture's bigImage, or null
		// when there is no title picture.
		if (picture != null && picture.size() > 0) {
			for (Picture pic : picture) {
				if (pic.isTitle) {
					return pic.bigImage;
				}
			}
		}
		return null;
	}
	/**
	 * 获取此资源对应的默认小图的地址
	 */
	public String getDefaultSmallPic() {
		// This does the same search again but returns smallImage.
		if (picture != null && picture.size() > 0) {
			for (Picture pic : picture) {
				if (pic.isTitle) {
					return pic.smallImage;
				}
			}
		}
		return null;
	}
	
	/**
	 * 根据JSON串创建相应的资源
	 */
	public static ResBase getResFromJSON(JSONObject jsonRes) {
		if (jsonRes == null) {
			return null;
		}
		// optInt gives 0 when the key is missing or not numeric, and 0 matches no case, so such
		// objects return null.
		int resType = jsonRes.optInt("resType");
		ResBase res = null;
		// Each branch builds the subclass and lets its own fromJSON read both the shared and the
		// specific keys. Codes 5 and 6 both map to Ring, 82 and 84 both map to Ugc, and every
		// catalog code maps to Catalog.
		switch (resType) {
			case ResBase.RES_TYPE_ADVERTISE: {
				res = new Advertise();
				res.fromJSON(jsonRes);
				break;
			}
            case ResBase.RES_TYPE_RADIO: {
                res = new RadioTags();
                res.fromJSON(jsonRes);
                break;
            }
			case ResBase.RES_TYPE_TEXT: {
				res = new Text();
				res.fromJSON(jsonRes);
				break;
			}
			case ResBase.RES_TYPE_RING_BOX: {
				res = new RingBox();
				res.fromJSON(jsonRes);
				break;
			}
			case ResBase.RES_TYPE_COLOR_RING: {
				res = new ColorRing();
				res.fromJSON(jsonRes);
				break;
			}
			case ResBase.RES_TYPE_RING_VOICE:
			case ResBase.RES_TYPE_RING_VEDIO: {
				res = new Ring();
				res.fromJSON(jsonRes);
				break;
			}
			case ResBase.RES_TYPE_SINGER: {
				res = new Singer();
				res.fromJSON(jsonRes);
				break;
			}
			case ResBase.RES_TYPE_ALBUM: {
				res = new Album();
				res.fromJSON(jsonRes);
				break;
			}
			case ResBase.RES_TYPE_PLAYLIST: {
				res = new PlayList();
				res.fromJSON(jsonRes);
				break;
			}
			case ResBase.RES_TYPE_UGC:
            case RES_TYPE_EXPRESSION: {
				res = new Ugc();
				res.fromJSON(jsonRes);
				break;
			}
			case ResBase.RES_TYPE_CATALOG_BLANK:
			case ResBase.RES_TYPE_CATALOG_COLUMN:
			case ResBase.RES_TYPE_CATALOG_SORT:
			case ResBase.RES_TYPE_CATALOG_RING_ENTRY:
			case ResBase.RES_TYPE_CATALOG_HOME_BANNER:
			case ResBase.RES_TYPE_CATALOG_HOME_JING_XUAN:
			case ResBase.RES_TYPE_CATALOG_TOP_MSG:
			case ResBase.RES_TYPE_CATALOG_CONTENT_RING:
			case ResBase.RES_TYPE_CATALOG_NEWSONG_LISTEN:
			case ResBase.RES_TYPE_CATALOG_WILD_RING:
			case ResBase.RES_TYPE_CATALOG_HOT_RING:
			case ResBase.RES_TYPE_CATALOG_SPECIAL:
			case ResBase.RES_TYPE_CATALOG_SORT_RING:
			case ResBase.RES_TYPE_CATALOG_RANK:
			case ResBase.RES_TYPE_CATALOG_RECOMMEND:
			case ResBase.RES_TYPE_CATALOG_RHMSWK:
			case ResBase.RES_TYPE_CATALOG_TODAYUPDATE:
			case ResBase.RES_TYPE_CATALOG_COMMENTFORYOU:
				//评论分组标题
			case ResBase.RES_TYPE_CATALOG_REPALY_USERQUAN:
			case ResBase.RES_TYPE_CATALOG_REPALY:
			case ResBase.RES_TYPE_CATALOG_USERQUAN:
			case ResBase.RES_TYPE_CATALOG_REPLYTOP:
			case ResBase.RES_TYPE_CATALOG_REPLYTITLE:
            case ResBase.RES_TYPE_CATALOG_GIF:
            case ResBase.RES_TYPE_CATALOG_DIVIDER:
            case ResBase.RES_TYPE_CATALOG_UGC_MULTI:
            case ResBase.RES_TYPE_CATALOG_TOPIC: {
                res = new Catalog();
				res.fromJSON(jsonRes);
				break;
			}
			case ResBase.RES_TYPE_APP:{
				res = new App();
				res.fromJSON(jsonRes);
				break;
			}
			case ResBase.RES_TYPE_CATEGORY: {
				res = new Category();
				res.fromJSON(jsonRes);
				break;
			}
			case ResBase.RES_TYPE_USERRELATION:{
				res =new UserRelation();
				res.fromJSON(jsonRes);
				break;
			}
            case ResBase.RES_TYPE_TOPIC: {
                res = new Topic();
                res.fromJSON(jsonRes);
                break;
            }
			// An unlisted code, for example 92 or 85, produces null rather than a bare ResBase.
			default: {
				res = null;
			}
		}

		return res;
	}
	
	/**
	 * 根据JSON串创建相应的资源
	 */
	public static List<ResBase> getResListFormJSONArray(JSONArray jsonResList) {
		// The result is never null, because a null array gives an empty list.
		List<ResBase> resList = new ArrayList<ResBase>();
		if (jsonResList != null) {
			int length = jsonResList.length();
			JSONObject jsonRes;
			ResBase res;
			for (int jdx = 0; jdx < length; jdx++) {
				try {
					// An element that is not a JSON object throws here and is only logged, so the
					// loop moves on to the next index.
					jsonRes = jsonResList.getJSONObject(jdx);
					res = ResBase.getResFromJSON(jsonRes);
					// Unknown resource types come back as null and are left out, so the list can
					// be shorter than the array.
					if (res != null) {
						resList.add(res);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return resList;
	}
	
	@Override
	public JSONObject toJSON(JSONObject jsonObject) {
		// When the caller passes an object, it is filled in place, which lets subclasses add their
		// own keys to the same object.
		JSONObject json = jsonObject;
		if(json == null) {
			json = new JSONObject();
		}
		try {
			json.put("resId", resId);
			json.put("parentId", parentId);
			json.put("resType", resType);
			json.put("resName", resName);
			json.put("resDesc", resDesc);
			json.put("pic", pic);

			// The array is always written, and it is empty when picture is null.
			JSONArray arrayPictures = new JSONArray();
			if (picture != null) {
				for (Picture picture : picture) {
					arrayPictures.put(picture.toJSON(null));
				}
			}
			json.put("picture", arrayPictures);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}

	@Override
	public void fromJSON(JSONObject json) {
		if (json != null) {
			// optLong and optInt default to 0 and optString to an empty string, so missing keys
			// never leave these strings null.
			this.resId = json.optLong("resId");
			this.parentId = json.optLong("parentId");
			this.resType = json.optInt("resType");
			this.resName = json.optString("resName");
			this.resDesc = json.optString("resDesc");
			this.pic = json.optString("pic");

			JSONArray arrayPics = JSONUtil.getJSONArray(json, "picture");
			// When no array comes back, the old picture list is kept, not cleared.
			if (arrayPics != null) {
				this.picture = new ArrayList<Picture>();
			
				Picture picture;
				// The try wraps the whole loop, so one bad element stops parsing and keeps only
				// the pictures read before it.
				try {
					for (int idx = 0; idx < arrayPics.length(); idx++) {
						picture = new Picture();
						picture.fromJSON(arrayPics.getJSONObject(idx));
						this.picture.add(picture);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}
	}

    @Override
    public boolean equals(Object o) {
        if(o instanceof ResBase){
           ResBase compare = (ResBase) o;
            // Objects with the same resId and resType are equal; otherwise the fallback to
            // Object.equals matches only the very same instance. For example, two objects that
            // both have resId 7 and resType 4 are equal even if their names differ.
            if(compare.resId ==  this.resId && compare.resType == this.resType){
               return true;
            }
              return super.equals(o);
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // This folds the 64-bit resId into an int the way Long.hashCode does and adds resType, so
        // objects that are equal by id and type share a hash. For resId 5 and resType 4 the result
        // is 31 * 5 + 4 = 159.
        return 31 * (int) (resId ^ (resId >>> 32)) + resType;
    }

}
