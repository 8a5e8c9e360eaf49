/*
 * List entry carrying the catalog whose children ItemHomeBanner turns into slides; both report
 * type code 42.
 */
package com.fenberen.ishang.home.itemdata;

import com.telmerex.net.imusic.element.Catalog;
import com.fenberen.ishang.adapter.ListData;

public class ItemHomeBannerData extends ListData {
    public Catalog catalog;
    public ItemHomeBannerData(Catalog catalog) {
        this.catalog = catalog;
    }

    @Override
    public byte getType() {
        return 42;
    }
}
