/*
 * A type-2 list row with a Catalog and a flag isShowImg, which defaults to false or can be set
 * directly through the boolean constructor.
 */
package com.fenberen.ishang.discovery.itemdata;

import com.telmerex.net.imusic.element.Catalog;
import com.fenberen.ishang.adapter.ListData;

/**
 * 
 * @category 标题ITEM
 */
public class ItemTitleData extends ListData {
	public Catalog catalog;
	public boolean isShowImg = false;

	public ItemTitleData() {
	}

	public ItemTitleData(Catalog catalog) {
		this.catalog = catalog;
		// The flag becomes true whenever the catalog has a non-null updatedDate; the catalog
		// itself must not be null here.
		if (null != catalog.updatedDate) {
			isShowImg = true;
		}
	}

	public ItemTitleData(boolean isShowImg) {
		this.isShowImg = isShowImg;
	}

	@Override
	public byte getType() {
		return 2;
	}

}
