/*
 * Carries per-resource permission and status flags and moves them through JSON, Java serialization
 * or an Android Parcel. The Parcel path writes and reads the five ints in one fixed order. The
 * JSON path uses optInt, so any missing key reads as 0.
 */
package com.telmerex.net.imusic.element;

import android.os.Parcel;
import android.os.Parcelable;

import com.telmerex.net.JSONAble;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Flag implements JSONAble ,Serializable,Parcelable{
	private static final long serialVersionUID = 1L;
	
	public int crFlag;//彩铃标签 是否是彩铃
	
	public int downFlag;//下载标签 -1:无下载权限 1:有下载权限
	
	public int zlListenFlag;//0,非彩铃收听权限，1彩铃收听权限
	
	public int favoriteFlag;//0,未收藏，1已收藏
	
	public int internetRingFlag;//0,非网络铃声，大于0则为网络铃声

	@Override
	public JSONObject toJSON(JSONObject jsonObject) {
		if(jsonObject == null){
			jsonObject = new JSONObject();
		}
		try {
			jsonObject.put("crFlag", crFlag);
			jsonObject.put("downFlag", downFlag);
			jsonObject.put("zlListenFlag", zlListenFlag);
			jsonObject.put("favoriteFlag", favoriteFlag);
			jsonObject.put("internetRingFlag", internetRingFlag);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	@Override
	public void fromJSON(JSONObject json) {
		if(json!=null){
			// For {"downFlag":1} this gives downFlag 1 and 0 for the other four flags.
			crFlag = json.optInt("crFlag");
			downFlag = json.optInt("downFlag");
			zlListenFlag = json.optInt("zlListenFlag");
			favoriteFlag = json.optInt("favoriteFlag");
			internetRingFlag = json.optInt("internetRingFlag");
		}
		
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the read order in the private Parcel constructor. Swapping
		// two writes would silently swap those values when the object is read back.
		dest.writeInt(crFlag);
		dest.writeInt(downFlag);
		dest.writeInt(zlListenFlag);
		dest.writeInt(favoriteFlag);
		dest.writeInt(internetRingFlag);
	}
	/**
	 * Android looks up this static CREATOR field to rebuild Flag objects from a Parcel.
	 */
	public static final Parcelable.Creator<Flag> CREATOR = new Parcelable.Creator<Flag>() {  
        @Override  
        public Flag createFromParcel(Parcel source) {   
            return new Flag(source);  
        }  
  
        @Override  
        public Flag[] newArray(int size) {  
            return new Flag[size];  
        }  
    };
      private Flag(Parcel source) {  
    	  crFlag = source.readInt();
    	  downFlag = source.readInt();
    	  zlListenFlag = source.readInt();
    	  favoriteFlag = source.readInt();
    	  internetRingFlag = source.readInt();
      }

      /**
       * An explicit public no-arg constructor is needed because declaring the private Parcel
       * constructor removes the default one.
       */
      public Flag() {
      }
}
