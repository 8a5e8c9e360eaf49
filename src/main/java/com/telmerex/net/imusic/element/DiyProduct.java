/*
 * Serializable holder for one DIY ring-back listing with its author, counters and list-row state.
 * It has no logic, so other code sets and reads the fields directly.
 */
package com.telmerex.net.imusic.element;

import java.io.Serializable;
import java.util.List;

public class DiyProduct implements Serializable{
	public String date;
	public String diyUrl;
	public int totals;
	/**
	 * The boxed Integer and Long fields can be null, unlike the int fields, which default to 0.
	 */
	public Integer zans;
	public String description;
	public Long diyId;//彩铃diyId
	public String userImg;//用户头像
	public String userName;//用户名
	public String userId;//用户id
	public Long resId;//资源ID
	public String diyName;//彩铃名字
	public int listens;//听过次数
	public List<String> commentUserImgUrls;
	public String picUrl;
	public Integer crs;//彩铃总数
	public Integer comments;//评论数量
	public String shareUrl;
	public Integer likeCount;
	/**
	 * isPlaying and isLoading hold UI state next to the server data.
	 */
	public boolean isPlaying;//是否正在被播放
	public int diyType;
	public int playTime;
	public boolean isLoading;
	public boolean isGoodSuccess;
	public boolean openCrDiyFlag;
}
