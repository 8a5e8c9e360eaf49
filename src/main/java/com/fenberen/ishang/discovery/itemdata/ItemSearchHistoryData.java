/*
 * A type-12 list row that pairs a search key with a View.OnClickListener; the no-argument
 * constructor leaves both null.
 */
package com.fenberen.ishang.discovery.itemdata;

import android.view.View;

import com.fenberen.ishang.adapter.ListData;

/**
 * 
 * @category 搜索历史ITEM
 */
public class ItemSearchHistoryData extends ListData {
	public String searchKey;
	public View.OnClickListener clickListener;

	public ItemSearchHistoryData() {
		super();
	}

	public ItemSearchHistoryData(String searchKey,
			View.OnClickListener clickListener) {
		super();
		this.searchKey = searchKey;
		this.clickListener = clickListener;
	}

	@Override
	public byte getType() {
		return 12;
	}

	@Override
	public String toString() {
		// Prefixes the key with the literal "searchKey" and no separator, so key "abc" gives
		// "searchKeyabc" and a null key gives "searchKeynull".
		return "searchKey" + searchKey;
	}

}
