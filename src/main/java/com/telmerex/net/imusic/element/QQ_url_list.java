/*
 * Serializable holder for one quality level of a song: its type code, a description, the url and
 * the size as text.
 */
package com.telmerex.net.imusic.element;

import java.io.Serializable;

/**
 * 歌曲某一音质的播放地址
 */
public class QQ_url_list implements Serializable {
	private static final long serialVersionUID = 1L;

	public int type;//1流畅，2标准，3高品质，4超高品质
	public String type_des;
	public String url;
	public String size;
}
