/*
 * Plain data holder for one comment: author details, content, ids, creation date, up-vote count
 * and official flag, with no behaviour of its own.
 */
package com.telmerex.net.imusic.element;

public class CatalogComment {
	public String user;
	public String headImage;
	public Integer headID;
	public int userLevel;
	public String content;
	public long userId;
	public long id;
	public String createdDate;
	public Integer commentUpCount;
	public int isOfficial;
	public Integer rowNum;
	public String refer;
}
