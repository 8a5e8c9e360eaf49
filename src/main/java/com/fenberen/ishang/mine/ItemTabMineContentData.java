/*
 * List entry whose type, 49, selects the ItemTabMineContent row.
 */
package com.fenberen.ishang.mine;

import com.fenberen.ishang.adapter.ListData;

public class ItemTabMineContentData extends ListData{
    @Override
    public byte getType() {
        return 49;
    }

}
