/*
 * List row that carries the catalog shown above the comments; its type value matches
 * ReplyDetailHeadItem's.
 */
package com.fenberen.ishang.discovery;

import com.telmerex.net.imusic.element.Catalog;
import com.fenberen.ishang.adapter.ListData;

public class ReplyDetailHeadData extends ListData {
    public Catalog catalog;

    @Override
    public byte getType() {
        return 29;
    }

    public ReplyDetailHeadData(Catalog catalog) {
        this.catalog = catalog;
    }
}
