/*
 * Data holder for a user's own picture ringtone row; it wraps a DiyProduct and reports type 33,
 * like MymadeItemPicture.
 */
package com.fenberen.ishang.quan;

import com.telmerex.net.imusic.element.DiyProduct;

public class MymadeItemPictureData extends DiyItemData {
	public MymadeItemPictureData(DiyProduct diy){
		super(diy);
	}
	@Override
	public byte getType() {
		return 33;
	}
}
