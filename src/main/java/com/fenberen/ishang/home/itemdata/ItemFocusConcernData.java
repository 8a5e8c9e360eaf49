/*
 * List entry with no payload; ItemFocusConcern reports the same code.
 */
package com.fenberen.ishang.home.itemdata;

import com.fenberen.ishang.adapter.ListData;

public class ItemFocusConcernData extends ListData {
    @Override
    public byte getType() {
        return 60;
    }
}
