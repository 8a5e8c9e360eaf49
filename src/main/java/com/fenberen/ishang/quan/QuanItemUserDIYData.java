/*
 * Bind data for a DIY product row; its type code 36 matches QuanItemUserDIY.getType.
 */
package com.fenberen.ishang.quan;

import com.telmerex.net.imusic.element.DiyProduct;

public class QuanItemUserDIYData extends DiyItemData {

    public QuanItemUserDIYData(DiyProduct diy){
        super(diy);
    }

    @Override
    public byte getType() {
        return 36;
    }
}
