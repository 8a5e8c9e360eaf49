/*
 * Holds one Catalog, passed to the only constructor, for a list row whose getType returns 28.
 */
package com.fenberen.ishang.discovery.itemdata;

import com.telmerex.net.imusic.element.Catalog;
import com.fenberen.ishang.adapter.ListData;

public class ItemReplyContentData extends ListData {
	public ItemReplyContentData(Catalog catalog)
	{
		this.catalog = catalog;
	}
	public Catalog catalog;
	@Override
	public byte getType() {
		return 28;
	}

}
