/*
 * Wraps one Catalog as a list row whose getType is fixed at 25; the only constructor stores the
 * reference as given.
 */
package com.fenberen.ishang.discovery.itemdata;

import com.telmerex.net.imusic.element.Catalog;
import com.fenberen.ishang.adapter.ListData;

public class ItemCommentForYouChildData extends ListData {
	public Catalog catalog;
	public ItemCommentForYouChildData(Catalog catalog)
	{
		this.catalog = catalog;
	}
	@Override
	public byte getType() {
		return 25;
	}

}
