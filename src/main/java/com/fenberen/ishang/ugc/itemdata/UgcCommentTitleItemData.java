/*
 * Row model of type 40 with no data of its own.
 */
package com.fenberen.ishang.ugc.itemdata;

import com.fenberen.ishang.adapter.ListData;

/**
 * 作品页"评论"标题行（UgcCommentTitleItem，类型40）
 */
public class UgcCommentTitleItemData extends ListData {

    @Override
    public byte getType() {
        return 40;
    }
}
