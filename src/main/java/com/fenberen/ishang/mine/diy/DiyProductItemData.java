/*
 * Holds one DIY product for a list row, with type code 19 so the list shows it through
 * DiyProductItem; the no-argument constructor leaves the product null.
 */
package com.fenberen.ishang.mine.diy;

import com.telmerex.net.imusic.element.DiyProduct;
import com.fenberen.ishang.adapter.ListData;

public class DiyProductItemData extends ListData{

	/** diy对象 */
	public DiyProduct diyProduct;
	
	public DiyProductItemData() {
		super();
	}
	
	public DiyProductItemData(DiyProduct diyProduct) {
		super();
		this.diyProduct = diyProduct;
	}

	@Override
	public byte getType() {
		return 19;
	}
}
