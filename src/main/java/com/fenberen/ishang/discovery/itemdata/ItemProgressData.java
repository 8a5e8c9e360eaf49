/*
 * A type-0 list row that carries only the text proTxt, given to its sole constructor.
 */
package com.fenberen.ishang.discovery.itemdata;

import com.fenberen.ishang.adapter.ListData;

/**
 * 
 * @category 进度条ITEM
 */
public class ItemProgressData extends ListData {
	public String proTxt;

	@Override
	public byte getType() {
		return 0;
	}
	
	public ItemProgressData(String proTxt){  
		this.proTxt = proTxt;
	}

}
