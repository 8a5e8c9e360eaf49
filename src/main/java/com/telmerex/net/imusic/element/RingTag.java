/*
 * A name and color tag that can travel as JSON through toJson and fromJson, or across Android
 * Parcels through CREATOR.
 */
package com.telmerex.net.imusic.element;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class RingTag implements Serializable, Parcelable{
	private static final long serialVersionUID = 1L;
	public String name;
	public String color;
	
	public RingTag(){
		
	}
	/**
	 * JSON errors are thrown to the caller here; Ring.toJSON catches them.
	 */
	public JSONObject toJson(JSONObject json) throws JSONException {
		if(json == null) {
			json = new JSONObject();
		}
		json.put("name", this.name);
		json.put("color", this.color);
		return json;
	}
	
	/**
	 * A null object leaves both fields unchanged, and missing keys become empty strings.
	 */
	public void fromJson(JSONObject json){
		if(json != null){
			this.name = json.optString("name");
			this.color = json.optString("color");
		}
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The private Parcel constructor reads in this same order, name then color, so the two
		// must change together.
		dest.writeString(name);
		dest.writeString(color);
	}
	
	public static final Creator<RingTag> CREATOR = new Creator<RingTag>() {
		@Override
		public RingTag createFromParcel(Parcel source) {
			return new RingTag(source);
		}
		
		@Override
		public RingTag[] newArray(int size) {
			return new RingTag[size];
		}
	};
	
	private RingTag(Parcel source){
		this.name = source.readString();
		this.color = source.readString();
	}
}
