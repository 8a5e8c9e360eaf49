/*
 * List entry for a section title; ItemNewTitle shows the catalog's name and uses hiddenMore to
 * hide extra controls.
 */
package com.fenberen.ishang.home.itemdata;

import com.telmerex.net.imusic.element.Catalog;
import com.fenberen.ishang.adapter.ListData;

public class ItemNewTitleData extends ListData {
    @Override
    public byte getType() {
        return 44;
    }
    public Catalog catalog;
    /**
     * Defaults to false, so the one-argument constructor keeps those controls visible.
     */
    public boolean hiddenMore;

    public ItemNewTitleData(Catalog data) {
        this.catalog = data;
    }

    public ItemNewTitleData(Catalog data, boolean hide) {
        this.catalog = data;
        this.hiddenMore = hide;
    }
}
