/*
 * Holds one user relation plus a list kind, TYPE_MY_FOCUS 0 or TYPE_MY_FANS 1, as list data;
 * getType returns 47, the same code FocusItemView reports.
 */
package com.fenberen.ishang.mine.relation.itemview;

import com.telmerex.net.imusic.element.UserRelation;
import com.fenberen.ishang.adapter.ListData;

public class FocusItemData extends ListData {

    public UserRelation userRelation;

    public static int TYPE_MY_FOCUS = 0;
    public static int TYPE_MY_FANS = 1;

    public int type;

    public FocusItemData(UserRelation userRelation, int type) {
        this.userRelation = userRelation;
        this.type = type;
    }

    @Override
    public byte getType() {
        return 47;
    }

}
