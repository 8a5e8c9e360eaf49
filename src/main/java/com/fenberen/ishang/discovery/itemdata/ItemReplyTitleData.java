/*
 * A type-27 list row holding a name and a count, filled either directly or from a Catalog's
 * resName and repalyCount.
 */
package com.fenberen.ishang.discovery.itemdata;

import com.telmerex.net.imusic.element.Catalog;
import com.fenberen.ishang.adapter.ListData;

public class ItemReplyTitleData extends ListData {
	public ItemReplyTitleData(String replyCountName, long repalyCount) {
		this.name = replyCountName;
		this.count = repalyCount;
	}

	public ItemReplyTitleData(Catalog catalog) {
		// A null catalog leaves name null and count at 0.
		if (catalog != null) {
			this.name = catalog.resName;
			this.count = catalog.repalyCount;
		}
	}

	public String name;
	public long count;

	/**
	 * Overwrites the count set by either constructor.
	 */
	public void setCommentCount(long repalyCount) {
		this.count = repalyCount;
	}

	@Override
	public byte getType() {
		return 27;
	}

}
