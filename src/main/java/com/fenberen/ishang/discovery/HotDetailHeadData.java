/*
 * Carries the Catalog shown in the hot-detail header row; type 17 matches
 * HotDetailHeadItem.getType, which renders it.
 */
package com.fenberen.ishang.discovery;

import com.telmerex.net.imusic.element.Catalog;
import com.fenberen.ishang.adapter.ListData;

/**
 * 热门详情页头部Item 数据
 */
public class HotDetailHeadData extends ListData {

    @Override
    public byte getType() {
        return 17;
    }

    public Catalog catalog;

    public HotDetailHeadData(Catalog catalog) {
        this.catalog = catalog;
    }
}
