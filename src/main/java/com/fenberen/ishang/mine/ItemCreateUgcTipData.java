/*
 * Empty list entry whose type, 50, selects the ItemCreateUgcTip row.
 */
package com.fenberen.ishang.mine;

import com.fenberen.ishang.adapter.ListData;

public class ItemCreateUgcTipData extends ListData {

    @Override
    public byte getType() {
        return 50;
    }
}
