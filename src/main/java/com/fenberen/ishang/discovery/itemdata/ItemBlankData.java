/*
 * A list row of type 9 whose height defaults to 15 unless the constructor is given one; no
 * constructor sets proTxt.
 */
package com.fenberen.ishang.discovery.itemdata;

import com.fenberen.ishang.adapter.ListData;

public class ItemBlankData extends ListData {
	public String proTxt;
	public int height = 15;
	public ItemBlankData() {
	}
	
	public ItemBlankData(int height) {
		this.height = height;
	}


	@Override
	public byte getType() {
		return 9;
	}

}
