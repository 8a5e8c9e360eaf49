/*
 * Wraps a DiyProduct as list data for the DIY ringtone row, with type code 30.
 */
package com.fenberen.ishang.quan;

import com.telmerex.net.imusic.element.DiyProduct;

public class QuanItemDIYData extends DiyItemData {

	public QuanItemDIYData(DiyProduct diyProduct) {
		super(diyProduct);
	}

	@Override
	public byte getType() {
		return 30;
	}

}
