/*
 * Colour ring resource extending ResBase that moves between JSON and an Android Parcel. JSON
 * conversion layers its own keys over the ResBase ones and turns tag into an array of RingTag
 * objects. The Parcel form writes selected own and inherited fields in one fixed order, which the
 * private Parcel constructor reads back. CREATOR is the entry point Android uses to rebuild
 * instances from a Parcel.
 */
package com.telmerex.net.imusic.element;

import android.os.Parcel;
import android.os.Parcelable;

import com.telmerex.net.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ColorRing extends ResBase implements Parcelable {
	private static final long serialVersionUID = 1L;
	public String singer;// 歌手
	public String validity;// 有效期
	public String price;// 价格
	public Integer playTime;
	public String zlurl;
	public long listenCount;// 试听次数
	public long faviorCount;// 说好次数
	/**
	 * Rebuilt from the JSON tag array when that key is present; otherwise fromJSON leaves it as it
	 * was.
	 */
	public List<RingTag> tag;

	public boolean canDefault;// 是否设为彩铃
	public boolean isDefault;// 是否已经为彩铃
	public boolean canOrder;// 是否可订购
	public boolean canPlay;// 是否可播放
	public boolean canPresent;// 是否可赠送
	public boolean canUse;// 是否已购买
	public String colorRingId;


	public ColorRing() {

	}

	public static final Creator<ColorRing> CREATOR = new Creator<ColorRing>() {

		@Override
		public ColorRing createFromParcel(Parcel source) {
			return new ColorRing(source);
		}

		@Override
		public ColorRing[] newArray(int size) {
			return new ColorRing[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Field order here is a contract with ColorRing(Parcel): eight strings, six boolean bytes,
	 * four longs, two ints, then two lists; any change must be mirrored there, or values shift
	 * into the wrong fields.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(singer);
		dest.writeString(validity);
		dest.writeString(price);
		dest.writeString(zlurl);
		dest.writeString(pic);
		dest.writeString(resDesc);
		dest.writeString(resName);
		dest.writeString(colorRingId);
		dest.writeByte(boolToByte(canDefault));
		dest.writeByte(boolToByte(isDefault));
		dest.writeByte(boolToByte(canOrder));
		dest.writeByte(boolToByte(canPlay));
		dest.writeByte(boolToByte(canPresent));
		dest.writeByte(boolToByte(canUse));
		dest.writeLong(resId);
		dest.writeLong(parentId);
		dest.writeLong(faviorCount);
		dest.writeLong(listenCount);
		dest.writeInt(resType);
		dest.writeInt(playTime);
		// writeList stores each element with its type so readArrayList can rebuild it with the
		// class loader it is given.
		dest.writeList(tag);
		dest.writeList(picture);
	}

	/**
	 * Reads in the same order writeToParcel writes; booleans come back true for any nonzero byte.
	 */
	private ColorRing(Parcel in) {
		singer = in.readString();
		validity = in.readString();
		price = in.readString();
		zlurl = in.readString();
		pic = in.readString();
		resDesc = in.readString();
		resName = in.readString();
		colorRingId = in.readString();
		canDefault = in.readByte() != 0;
		isDefault = in.readByte() != 0;
		canOrder = in.readByte() != 0;
		canPlay = in.readByte() != 0;
		canPresent = in.readByte() != 0;
		canUse = in.readByte() != 0;
		resId = in.readLong();
		parentId = in.readLong();
		faviorCount = in.readLong();
		listenCount = in.readLong();
		resType = in.readInt();
		playTime = in.readInt();
		// The RingTag and Picture class loaders are passed so the list elements can be
		// unmarshalled.
		tag = in.readArrayList(RingTag.class.getClassLoader());
		picture = in.readArrayList(Picture.class.getClassLoader());
	}

	private byte boolToByte(boolean is) {
		return is ? (byte) 1 : (byte) 0;
	}

	@Override
	public JSONObject toJSON(JSONObject jo) {
		if (null == jo) {
			jo = new JSONObject();
		}

		// Base fields are written first and then the colour ring keys, so where a key is shared
		// this class's value is the one kept.
		super.toJSON(jo);

		try {
			jo.put("singer", singer);
			jo.put("validity", validity);
			jo.put("price", price);
			jo.put("isDefault", isDefault);
			jo.put("canUse", canUse);
			jo.put("colorRingId", colorRingId);
			jo.put("canDefault", canDefault);
			jo.put("canOrder", canOrder);
			jo.put("canPresent", canPresent);
			jo.put("canPlay", canPlay);
			jo.put("playTime", playTime);
			jo.put("zlurl", zlurl);
			jo.put("listenCount", listenCount);
			jo.put("faviorCount", faviorCount);
			// tag is always written, as an empty array when the list is null.
			JSONArray tagArray = new JSONArray();
			if (this.tag != null) {
				for (RingTag mTag : this.tag) {
					tagArray.put(mTag.toJson(null));
				}
			}
			jo.put("tag", tagArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jo;
	}

	@Override
	public void fromJSON(JSONObject jo) {
		if (null == jo) {
			return;
		}
		super.fromJSON(jo);
		this.singer = JSONUtil.getString(jo, "singer", null);
		this.validity = JSONUtil.getString(jo, "validity", null);
		this.price = JSONUtil.getString(jo, "price", null);
		this.isDefault = JSONUtil.getBoolean(jo, "isDefault", false);
		this.canUse = JSONUtil.getBoolean(jo, "canUse", false);
		this.canDefault = JSONUtil.getBoolean(jo, "canDefault", false);
		this.canOrder = JSONUtil.getBoolean(jo, "canOrder", false);
		this.canPresent = JSONUtil.getBoolean(jo, "canPresent", false);
		this.canPlay = JSONUtil.getBoolean(jo, "canPlay", false);
		this.colorRingId = JSONUtil.getString(jo, "colorRingId", null);
		// optInt and optLong give 0 and optString gives an empty string for missing keys, unlike
		// the JSONUtil reads above, which are passed null as the string default.
		this.playTime = jo.optInt("playTime");
		this.listenCount = jo.optLong("listenCount");
		this.faviorCount = jo.optLong("faviorCount");
		this.zlurl = jo.optString("zlurl");
		JSONArray tagArray = jo.optJSONArray("tag");
		if (tagArray != null) {
			// A fresh list replaces any previous tags whenever the key is present.
			this.tag = new ArrayList<RingTag>();
			int len = tagArray.length();
			for (int i = 0; i < len; i++) {
				try {
					RingTag mTag = new RingTag();
					mTag.fromJson(tagArray.getJSONObject(i));
					this.tag.add(mTag);
				} catch (JSONException e) {
					e.printStackTrace();
					// Parsing stops at the first element that fails, and tags read before it are
					// kept.
					break;
				}
			}
		}
	}
}
