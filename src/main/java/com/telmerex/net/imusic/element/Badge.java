/*
 * Serializable holder for one badge: id, name, pic, desc and an isLight flag.
 */
package com.telmerex.net.imusic.element;

import java.io.Serializable;

/**
 * 用户勋章
 */
public class Badge implements Serializable {
	private static final long serialVersionUID = 1L;

	public long id;
	public String name;
	public String pic;
	public int isLight;//1已点亮
	public String desc;
}
