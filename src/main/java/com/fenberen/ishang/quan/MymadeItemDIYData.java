/*
 * Data holder for a user's own DIY ringtone row; it wraps a DiyProduct and reports type 32, like
 * MymadeItemDIY.
 */
package com.fenberen.ishang.quan;

import com.telmerex.net.imusic.element.DiyProduct;

public class MymadeItemDIYData extends DiyItemData {
	public MymadeItemDIYData(DiyProduct diy){
		super(diy);
	}
	@Override
	public byte getType() {
		return 32;
	}
}
