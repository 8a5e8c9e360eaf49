/*
 * Wraps one Catalog as list data for the sort screen. The constructor picks the row icon by
 * looking up the catalog's resName in a static table of fixed category names. Any name missing
 * from that table falls back to sort_only.
 */
package com.fenberen.ishang.sort;

import com.telmerex.net.imusic.element.Catalog;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ListData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SortItemData extends ListData {
	public Catalog catalog;
	public int iconId;
	public List<String> children;

	private static Map<String, Integer> iconMap = new HashMap<String, Integer>();
	static {
		iconMap.put("功能", R.drawable.sort_function);
		iconMap.put("热门", R.drawable.sort_hot);
		iconMap.put("手机品牌", R.drawable.sort_phone);
		iconMap.put("语种", R.drawable.sort_language);
		iconMap.put("风格", R.drawable.sort_style);
		iconMap.put("心情", R.drawable.sort_heart);
		iconMap.put("主题", R.drawable.sort_theme);
		iconMap.put("当红歌手", R.drawable.sort_hotsinger);
		iconMap.put("独家", R.drawable.sort_only);
	}

	@Override
	public byte getType() {
		return 8;
	}

	/**
	 * Leaves catalog null and iconId 0; only the Catalog constructor sets them.
	 */
	public SortItemData() {

	}

	public SortItemData(Catalog catalog) {
		this.catalog = catalog;
		Integer iconInteger = iconMap.get(catalog.resName);
		// For example, a resName absent from iconMap yields null here, so the row gets the
		// sort_only icon.
		if (iconInteger == null) {
			iconId = R.drawable.sort_only;
		} else {
			iconId = iconInteger;
		}
	}
}
