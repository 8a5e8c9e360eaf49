/*
 * Image descriptor with small and big image addresses, a link, a title flag and a size,
 * convertible to JSON and to an Android Parcel. The Parcel carries isLocalPath but JSON does not.
 * A picture passed through JSON therefore arrives with isLocalPath false, while one passed through
 * a Parcel keeps it. The setImagePath methods mark a picture as local and as a title image in one
 * call.
 */
package com.telmerex.net.imusic.element;

import android.os.Parcel;
import android.os.Parcelable;

import com.telmerex.net.JSONAble;
import com.telmerex.net.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Picture implements JSONAble ,Parcelable{
	public String smallImage;
	public String bigImage;
	public String href;
	public boolean isTitle;//是否是标题
	
	//判断是否是本地路径，该参数不存在服务端
	public boolean isLocalPath = false;
	public int width;
	public int height;
	
	public Picture() {
		
	}
	
	/**
	 * Reads the fields in the order writeToParcel writes them. Booleans come back from a byte,
	 * where any nonzero value means true.
	 */
	private Picture(Parcel source){
		smallImage = source.readString();
		bigImage = source.readString();
		href = source.readString();
		isTitle = source.readByte() != 0;
		isLocalPath = source.readByte() != 0;
		width = source.readInt();
		height = source.readInt();
	}
	/**
	 * Uses the same path for both sizes and returns this, so a call such as new
	 * Picture().setImagePath(p) can be chained.
	 */
	public Picture setImagePath(String imagePath){
		isLocalPath = true;
		isTitle = true;
		smallImage = imagePath;
		bigImage = imagePath;
		return this;
	}
	
	/**
	 * The big path comes first in the arguments, which is the opposite of the field order.
	 */
	public Picture setImagePath(String bigImagePath,String smallImagePath){
		isLocalPath = true;
		isTitle = true;
		smallImage = smallImagePath;
		bigImage = bigImagePath;
		return this;
	}
	
	@Override
	public JSONObject toJSON(JSONObject json) {
		if(json == null){
			json = new JSONObject();
		}
		try {
			json.put("smallImage", smallImage);
			json.put("bigImage", bigImage);
			json.put("href", href);
			json.put("isTitle", isTitle);
			json.put("width", width);
			json.put("height", height);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public void fromJSON(JSONObject json) {
		if(json!=null){
			smallImage = JSONUtil.getString(json, "smallImage", null);
			bigImage = JSONUtil.getString(json, "bigImage", null);
			href = JSONUtil.getString(json, "href", null);
			isTitle = JSONUtil.getBoolean(json, "isTitle", false);
			width = JSONUtil.getInt(json, "width", 0);
			height = JSONUtil.getInt(json, "height", 0);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the private Parcel constructor's read order exactly.
		dest.writeString(smallImage);
		dest.writeString(bigImage);
		dest.writeString(href);
		dest.writeByte((byte) (isTitle ? 1 : 0));
		dest.writeByte((byte) (isLocalPath ? 1 :0));
		dest.writeInt(width);
		dest.writeInt(height);
	}
	
	public static final Parcelable.Creator<Picture> CREATOR = new Parcelable.Creator<Picture>() {  
        @Override  
        public Picture createFromParcel(Parcel source) {   
            return new Picture(source);  
        }  
  
        @Override  
        public Picture[] newArray(int size) {  
            return new Picture[size];  
        }  
    };

}
