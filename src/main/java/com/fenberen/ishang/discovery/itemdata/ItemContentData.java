/*
 * Wraps one Ring, with an optional position, as a list row of type 3.
 */
package com.fenberen.ishang.discovery.itemdata;

import com.telmerex.net.imusic.element.Ring;
import com.fenberen.ishang.adapter.ListData;

public class ItemContentData extends ListData {
	public ItemContentData() {
		
	}
	public ItemContentData(Ring ring) {
		this.ring = ring;
	}
	public ItemContentData(Ring ring,int position) {
		this.ring = ring;
		this.position = position;
	}
	public Ring ring;
	/**
	 * Stays -1 unless the two-argument constructor supplies a position, so -1 means no position
	 * was given.
	 */
	public int position = -1;
	@Override	
	public byte getType() {
		return 3;
	}

}
