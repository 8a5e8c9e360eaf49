/*
 * Builds a type-4 list row from a Catalog and its first child, which is cast to Ring.
 */
package com.fenberen.ishang.discovery.itemdata;

import com.telmerex.net.imusic.element.Catalog;
import com.telmerex.net.imusic.element.Ring;
import com.fenberen.ishang.adapter.ListData;

/**
 * 新歌ITEM
 * 
 */
public class ItemNewSongData extends ListData {

	public ItemNewSongData() {
	}

	public ItemNewSongData(Catalog catalog) {
		// A null catalog, or one with no children, returns early and leaves both catalog and ring
		// null.
		if (catalog == null || catalog.childrens.size() == 0) {
			return;
		}
		this.catalog = catalog;
		ring = (Ring) catalog.childrens.get(0);
	}

	public Catalog catalog;
	public Ring ring;

	@Override
	public byte getType() {
		return 4;
	}

}
