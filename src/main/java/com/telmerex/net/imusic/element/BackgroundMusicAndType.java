/*
 * One named group of background music with a selected flag; setSelected is a plain setter for that
 * flag.
 */
package com.telmerex.net.imusic.element;

import java.util.List;

/**
 * 一类在线背景音乐
 */
public class BackgroundMusicAndType {
	public String bgMusicTypeName;
	public List<BackgroundMusic> backgroundMusics;
	public boolean selected;//列表中是否选中

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
