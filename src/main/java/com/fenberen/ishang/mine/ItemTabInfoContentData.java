/*
 * List entry that carries only the row type 55 and no data fields.
 */
package com.fenberen.ishang.mine;

import com.fenberen.ishang.adapter.ListData;

public class ItemTabInfoContentData extends ListData {

    @Override
    public byte getType() {
        return 55;
    }
}
