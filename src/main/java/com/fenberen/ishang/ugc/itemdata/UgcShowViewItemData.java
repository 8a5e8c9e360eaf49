/*
 * Row model of type 38 for the image carousel, holding only the Ugc passed in.
 */
package com.fenberen.ishang.ugc.itemdata;

import com.telmerex.net.imusic.element.Ugc;
import com.fenberen.ishang.adapter.ListData;

/**
 * 图集轮播行（UgcShowView，类型38）
 */
public class UgcShowViewItemData extends ListData {
    public Ugc ugc;

    public UgcShowViewItemData(Ugc ugc) {
        this.ugc = ugc;
    }

    @Override
    public byte getType() {
        return 38;
    }
}
