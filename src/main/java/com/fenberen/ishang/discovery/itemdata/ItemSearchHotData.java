/*
 * A type-11 list row for a search key at a numbered position, with a drawable resource for the
 * number chosen from that position. The three- and four-argument constructors apply the same
 * mapping, and the four-argument one also records isDarkTheme, which otherwise stays false.
 */
package com.fenberen.ishang.discovery.itemdata;

import android.view.View;

import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ListData;

/**
 * 
 * @category 热门ITEM
 */
public class ItemSearchHotData extends ListData {
	public String searchKey;
	public int position;
	/**
	 * Only positions 1, 2 and 3 get their own drawable, so position 2 picks search_hot_item_2,
	 * while any other value, such as 0 or 4, falls back to search_hot_item_normal. The no-argument
	 * constructor leaves this field at 0.
	 */
	public int numBgResId;
	public View.OnClickListener clickListener;
	public boolean isDarkTheme;

	public ItemSearchHotData() {
	}

	public ItemSearchHotData(String searchKey, int position,
			View.OnClickListener clickListener) {
		super();
		this.searchKey = searchKey;
		this.position = position;
		switch (position) {
		case 1:
			numBgResId = R.drawable.search_hot_item_1;
			break;
		case 2:
			numBgResId = R.drawable.search_hot_item_2;
			break;
		case 3:
			numBgResId = R.drawable.search_hot_item_3;
			break;
		default:
			numBgResId = R.drawable.search_hot_item_normal;
			break;
		}
		this.clickListener = clickListener;
	}

	public ItemSearchHotData(String searchKey, int position,
			boolean isDarkTheme, View.OnClickListener clickListener) {
		super();
		this.searchKey = searchKey;
		this.position = position;
		// Same position mapping as the three-argument constructor; keep both switches in step when
		// changing either one.
		switch (position) {
		case 1:
			numBgResId = R.drawable.search_hot_item_1;
			break;
		case 2:
			numBgResId = R.drawable.search_hot_item_2;
			break;
		case 3:
			numBgResId = R.drawable.search_hot_item_3;
			break;
		default:
			numBgResId = R.drawable.search_hot_item_normal;
			break;
		}
		this.clickListener = clickListener;
		this.isDarkTheme = isDarkTheme;
	}

	@Override
	public byte getType() {
		return 11;
	}

}
