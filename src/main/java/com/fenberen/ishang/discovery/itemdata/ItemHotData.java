/*
 * Holds one Catalog for a list row of type 6; the no-argument constructor leaves catalog null
 * until it is assigned.
 */
package com.fenberen.ishang.discovery.itemdata;

import com.telmerex.net.imusic.element.Catalog;
import com.fenberen.ishang.adapter.ListData;

public class ItemHotData extends ListData {
	public ItemHotData() {

	}

	public ItemHotData(Catalog catalog) {
		this.catalog = catalog;
	}

	public Catalog catalog;

	@Override
	public byte getType() {
		return 6;
	}

}
