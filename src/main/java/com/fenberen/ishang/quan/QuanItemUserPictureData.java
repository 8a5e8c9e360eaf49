/*
 * Bind data for a DIY picture row; type code 37 matches QuanItemUserPicture.getType.
 */
package com.fenberen.ishang.quan;

import com.telmerex.net.imusic.element.DiyProduct;

public class QuanItemUserPictureData extends DiyItemData {

    public QuanItemUserPictureData(DiyProduct diy){
        super(diy);
    }

    @Override
    public byte getType() {
        return 37;
    }
}
