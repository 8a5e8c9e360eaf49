/*
 * A type-7 list row holding a Catalog, a name copied from its resName, and a SlideDialog.OnClick
 * callback that callers may assign.
 */
package com.fenberen.ishang.discovery.itemdata;

import com.telmerex.net.imusic.element.Catalog;
import com.fenberen.ishang.adapter.ListData;
import com.fenberen.ishang.discovery.SlideDialog;

/**
 * 专辑ITEM
 * 
 */
public class ItemSpecialTitle extends ListData {
	public ItemSpecialTitle() {
	}

	public ItemSpecialTitle(Catalog catalog) {
		// A null catalog leaves both catalog and name null.
		if (catalog != null) {
			this.catalog = catalog;
			this.name = catalog.resName;
		}
	}
	
	public SlideDialog.OnClick onclic;

	public String name;
	public Catalog catalog;
	public static String KEY_TITLE = "specialtitlename";

	@Override
	public byte getType() {
		return 7;
	}

}
