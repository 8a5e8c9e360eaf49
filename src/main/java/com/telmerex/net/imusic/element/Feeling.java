package com.telmerex.net.imusic.element;

/**
 * Plain holder with no serialization of its own.
 */
public class Feeling {
	public long fid;// 该用户的id
	public String updatedDate;// 该用户设置心情的最后一次时间
	public int feelingType;// 心情状态类型
	public String feelingContent;// 设置的心情内容
}
