/*
 * List entry wrapping a single Ugc object under type code 41; the constructor stores the reference
 * as given.
 */
package com.fenberen.ishang.home.itemdata;

import com.telmerex.net.imusic.element.Ugc;
import com.fenberen.ishang.adapter.ListData;

public class ItemUgcContentData extends ListData {
    @Override
    public byte getType() {
        return 41;
    }

    public Ugc ugc;

    public ItemUgcContentData(Ugc ugc) {
        this.ugc = ugc;
    }
}
