/*
 * Static header row for a list: inflates a fixed title layout, ignores whatever setData receives,
 * and returns item type 40 from getType.
 */
package com.fenberen.ishang.ugc.view;

import android.content.Context;
import android.view.View;

import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ItemBase;

public class UgcCommentTitleItem extends ItemBase {

    public UgcCommentTitleItem(Context context) {
        super(context);
        View.inflate(context, R.layout.item_ugc_comment_title_layout, this);
    }


    @Override
    public void setData(Object data) {

    }

    @Override
    public byte getType() {
        return 40;
    }
}
