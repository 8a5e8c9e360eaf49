/*
 * A list row holding one public Catalog; its getType override returns the constant 1, which
 * differs from every other item class in this package.
 */
package com.fenberen.ishang.discovery.itemdata;

import com.telmerex.net.imusic.element.Catalog;
import com.fenberen.ishang.adapter.ListData;

public class ItemBandlerData extends ListData {

	public ItemBandlerData() {
	}
	
	public ItemBandlerData(Catalog catalog) {
		this.catalog = catalog;
	}
	public Catalog catalog;
	@Override
	public byte getType() {
		return 1;
	}

}
