/*
 * Wraps one Catalog as a list row whose getType is fixed at 23; the constructor stores the
 * reference unchanged.
 */
package com.fenberen.ishang.discovery.itemdata;

import com.telmerex.net.imusic.element.Catalog;
import com.fenberen.ishang.adapter.ListData;

public class ItemCommentForYouData extends ListData {
	public Catalog catalog;
	public ItemCommentForYouData(Catalog catalog)
	{
		this.catalog = catalog;
	}
	@Override
	public byte getType() {
		return 23;
	}

}
