/*
 * Wraps a DiyProduct as list data for the picture row, with type code 31.
 */
package com.fenberen.ishang.quan;

import com.telmerex.net.imusic.element.DiyProduct;

public class QuanItemPictureData extends DiyItemData {

	public QuanItemPictureData(DiyProduct diyProduct) {
		super(diyProduct);
	}

	@Override
	public byte getType() {
		return 31;
	}

}
