package com.fenberen.ishang.ugc.itemdata;

import com.fenberen.ishang.adapter.ListData;

/**
 * 音乐库分类行（ItemMusicLibSortView，类型53）；分类由该行自己联网取
 */
public class ItemMusicLibSortViewData extends ListData {

    /**
     * Row model of type 53 with no fields of its own.
     */
    @Override
    public byte getType() {
        return 53;
    }
}
