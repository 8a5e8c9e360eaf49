/*
 * ResBase subtype adding a type code, a web link and two logo links, all as text.
 */
package com.telmerex.net.imusic.element;

/**
 * DIY专题
 */
public class Subject extends ResBase {
	private static final long serialVersionUID = 1L;

	public String type;//"1"网页专题，"2"歌曲专题
	public String href;//网页地址
	public String logo;
	public String bigLogo;
}
