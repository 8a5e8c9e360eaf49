/*
 * Pairs a friend's phone number with a Ring object.
 */
package com.telmerex.net.imusic.element;

public class Pengyou {
	public String phone;//好友的电话
	public Ring ring;//彩铃
}
