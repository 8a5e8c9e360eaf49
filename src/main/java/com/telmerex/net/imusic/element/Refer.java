/*
 * Holds a referenced comment's author, avatar, text and creation time, as used in Comment.refer.
 */
package com.telmerex.net.imusic.element;

public class Refer {
	public String memberId;
	public String headImage;
	public String user;//用户名
	public String content;
	public String createdDate;
}
