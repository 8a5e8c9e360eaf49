package com.telmerex.net.imusic.element;

/**
 * Plain holder for one feedback entry with its author, text, time and praise data.
 */
public class FeedBack {
	public String newMemberId;
	public String headImage;
	public Long resId;//评论资源ID
	public String userName;
	public String feedbackContent;
	public String feedbackTime;
	public int praiseCount;//点赞
	public int resType;
	public int isPraise;
	public Long feedbackId;//提交的反馈Id
}
