/*
 * Holds the data for one RingChooseItem row: the ring, the listener for the row button, and the
 * button texts for the normal and in-use states.
 */
package com.fenberen.ishang.mine.friend;

import android.view.View;

import com.telmerex.net.imusic.element.Ring;
import com.fenberen.ishang.adapter.ListData;

public class RingChooseItemData extends ListData {
    public View.OnClickListener onClick;
    public Ring ring;
    public String btnTxt="使用";
    public boolean isUse;
    public String isUseBtnTxt="当前使用";
    public RingChooseItemData(){}
    public RingChooseItemData(Ring ring){
        this.ring=ring;
    }
    @Override
    public byte getType() {
        return 13;
    }
}
