/*
 * Holds one Catalog for a list row of type 14; the no-argument constructor leaves catalog null
 * until it is assigned.
 */
package com.fenberen.ishang.discovery.itemdata;

import com.telmerex.net.imusic.element.Catalog;
import com.fenberen.ishang.adapter.ListData;

/**
 * 排行
 * 
 */
public class ItemRankData extends ListData {
	public ItemRankData() {
	}

	public ItemRankData(Catalog catalog) {
		this.catalog = catalog;
	}

	public Catalog catalog;

	@Override
	public byte getType() {
		return 14;
	}

}
