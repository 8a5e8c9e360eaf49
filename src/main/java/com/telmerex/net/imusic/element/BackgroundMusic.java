/*
 * Parcelable holder for a background music entry: seven string fields plus a local playing flag,
 * written to and read from a Parcel in one fixed order. writeToParcel and the private Parcel
 * constructor must list the fields identically, and CREATOR is how Android rebuilds instances from
 * a Parcel.
 */
package com.telmerex.net.imusic.element;

import android.os.Parcel;
import android.os.Parcelable;

public class BackgroundMusic implements Parcelable {
	public String bgMusicFileFormatNo;
	public String bgMusicFileName;
	public String bgMusicName;
	public String bgMusicNo;
	public String bgMusicUrl;
	public String createdTime;
	public String status;

	/**
	 * Although kept only on this device, it travels through the Parcel as a byte, so a rebuilt
	 * instance keeps its playing state.
	 */
	public boolean isPlaying;//试听本地保存播放状态

	public boolean isPlaying() {
		return isPlaying;
	}

	public void setPlaying(boolean isPlaying) {
		this.isPlaying = isPlaying;
	}

	/**
	 * Reads in exactly the order writeToParcel writes; a new field must be added at the same
	 * position in both, or later values shift into the wrong fields.
	 */
	private BackgroundMusic(Parcel in) {
		bgMusicFileFormatNo = in.readString();
		bgMusicFileName = in.readString();
		bgMusicName = in.readString();
		bgMusicNo = in.readString();
		bgMusicUrl = in.readString();
		createdTime = in.readString();
		status = in.readString();
		// Any nonzero byte reads as true, matching the 1 or 0 that boolToByte writes.
		isPlaying = in.readByte() != 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(bgMusicFileFormatNo);
		dest.writeString(bgMusicFileName);
		dest.writeString(bgMusicName);
		dest.writeString(bgMusicNo);
		dest.writeString(bgMusicUrl);
		dest.writeString(createdTime);
		dest.writeString(status);
		dest.writeByte(boolToByte(isPlaying));
	}

	private byte boolToByte(boolean is) {
		return is ? (byte) 1 : (byte) 0;
	}

	public static final Creator<BackgroundMusic> CREATOR = new Creator<BackgroundMusic>() {

		@Override
		public BackgroundMusic createFromParcel(Parcel source) {
			return new BackgroundMusic(source);
		}

		@Override
		public BackgroundMusic[] newArray(int size) {
			return new BackgroundMusic[size];
		}
	};
}
