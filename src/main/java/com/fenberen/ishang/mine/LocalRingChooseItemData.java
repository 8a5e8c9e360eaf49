/*
 * Data entry whose type, 15, matches LocalRingChooseItem and reuses RingChooseItemData's fields.
 */
package com.fenberen.ishang.mine;

import com.fenberen.ishang.mine.friend.RingChooseItemData;

public class LocalRingChooseItemData extends RingChooseItemData {
    @Override
    public byte getType() {
        return 15;
    }
}
