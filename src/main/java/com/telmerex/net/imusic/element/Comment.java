package com.telmerex.net.imusic.element;

import java.io.Serializable;
import java.util.List;

public class Comment implements Serializable {
	public long id;//评论ID
	public String newMemberId;
	public String user;//用户名
	public String city;//城市
	public String source;//来源
	public String province;//省份
	public String headImage;
	public String gender;//性别
	public int rowNum;//排行位置
	public int userLevel;//用户等级
	public long userId;
	public long loginAccountId;//登录账号id
	public int isOfficial;//是否i音乐官方人员
	/**
	 * Element type is Refer; the list may be null when nothing is referenced.
	 */
	public List<Refer> refer;
	public String content;//评论内容
	public String createdDate;//创建时间
	public long commentUpCount;//被顶的次数
	/**
	 * Boxed flags stay null when unset, except canTodayUp, which starts at 1.
	 */
	public Integer canUp;//是否能顶
	public Integer canTodayUp = 1;//今天还能否顶
	public Integer canReply;//能否回复
	/**
	 * Points at another Comment, so a chain of parents is serialized with this one.
	 */
	public Comment parent;
	public boolean isAuthor;
}
