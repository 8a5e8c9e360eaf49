/*
 * Reuses the RingChooseItem row for local ringtones and hides its label, heart and favorite views;
 * type 15 pairs it with LocalRingChooseItemData.
 */
package com.fenberen.ishang.mine;

import android.content.Context;
import android.view.View;

import com.fenberen.ishang.mine.friend.RingChooseItem;

/**
 * 本地铃声选择Item
 */

public class LocalRingChooseItem extends RingChooseItem {


    public LocalRingChooseItem(Context context) {
        super(context);
        labelLay.setVisibility(View.GONE);
        favHeart.setVisibility(View.GONE);
        itemFav.setVisibility(View.GONE);
    }

    @Override
    public byte getType() {
        return 15;
    }

}
