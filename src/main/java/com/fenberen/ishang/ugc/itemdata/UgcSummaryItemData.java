/*
 * Row model of type 39 holding only the Ugc passed in.
 */
package com.fenberen.ishang.ugc.itemdata;

import com.telmerex.net.imusic.element.Ugc;
import com.fenberen.ishang.adapter.ListData;

/**
 * 作品简介行（UgcSummaryItem，类型39）
 */
public class UgcSummaryItemData extends ListData {
    public Ugc ugc;

    public UgcSummaryItemData(Ugc ugc) {
        this.ugc = ugc;
    }

    @Override
    public byte getType() {
        return 39;
    }
}
