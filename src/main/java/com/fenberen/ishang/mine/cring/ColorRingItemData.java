/*
 * List model for one color ring row. It carries the ring, an optional button listener and an
 * optional label, and its type code matches ColorRingItem's.
 */
package com.fenberen.ishang.mine.cring;

import android.view.View;

import com.telmerex.net.imusic.element.ColorRing;
import com.fenberen.ishang.adapter.ListData;

public class ColorRingItemData extends ListData {

	public ColorRing colorRing;
	public View.OnClickListener onClick;
	public String btnTxt;

	public ColorRingItemData(){}
	
    public ColorRingItemData(ColorRing colorRing){
    	this.colorRing = colorRing;
    }
	
	@Override
	public byte getType() {
		return (byte)0x10;
	}

}
