/*
 * A plain data holder of five int flags, with no methods.
 */
package com.telmerex.net.imusic.element;

public class ThirdBindFlag {
	public int qqFlag;
	public int weixinFlag;
	public int xinlangFlag;
	public int phoneFlag;
	public int emailFlag;
}
