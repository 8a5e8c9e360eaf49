/*
 * Serializable song entry with ids, names, tag flags, listen and favorite counters, and a nested
 * listen link.
 */
package com.telmerex.net.imusic.element;

import java.io.Serializable;

/**
 * 目录下的歌曲
 */
public class Song implements Serializable {
	private static final long serialVersionUID = 1L;

	public long song_id;
	public String song_name;
	public String singer_name;
	public String crbt_id;
	public int mv_tag;
	public int surpass_tag;//是否飙升歌曲。0:否，1:是
	public int sq_tag;
	public int hq_tag;
	public int listen_count;
	public int favorite_count;
	public ListenURL zlListenURL;//试听地址

	/**
	 * Static nested, so it serializes without an outer Song instance; it must stay Serializable
	 * for a Song holding one to serialize.
	 */
	public static class ListenURL implements Serializable {
		private static final long serialVersionUID = 1L;
		public String url;
	}
}
