/*
 * List entry wrapping one Ugc object plus an orderNum, reported under type code 62.
 */
package com.fenberen.ishang.home.itemdata;

import com.telmerex.net.imusic.element.Ugc;
import com.fenberen.ishang.adapter.ListData;

public class ItemUgcSmallData extends ListData {
    @Override
    public byte getType() {
        return 62;
    }

    public Ugc ugc;
    /**
     * Never set by the constructor, so it stays zero unless assigned afterwards.
     */
    public int orderNum = 0;
    public ItemUgcSmallData(Ugc ugc) {
        this.ugc = ugc;
    }
}
