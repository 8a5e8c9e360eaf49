/*
 * List entry holding a whole catalog rather than one Ugc object, reported under type code 56.
 */
package com.fenberen.ishang.home.itemdata;

import com.telmerex.net.imusic.element.Catalog;
import com.fenberen.ishang.adapter.ListData;

/**
 * 多个ugc内容
 */

public class ItemUgcContentMultiData extends ListData {
    @Override
    public byte getType() {
        return 56;
    }

    public Catalog ugcCatalog;
    public ItemUgcContentMultiData(Catalog catalog) {
        this.ugcCatalog = catalog;
    }
}
