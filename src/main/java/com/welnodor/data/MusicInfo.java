package com.welnodor.data;

import java.io.Serializable;

/**
 * 音乐卡片里选中的一首歌
 */
public class MusicInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String title;
	private String artist;
	/** 歌曲编码，保存卡片时按选中顺序以逗号拼接上传 */
	private String lcode;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getArtist() {
		return artist;
	}

	public String getLcode() {
		return lcode;
	}
}
