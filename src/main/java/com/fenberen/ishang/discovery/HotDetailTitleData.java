/*
 * Holds the ready-made label for the hot-detail comment title row (type 18, matching
 * HotDetailTitleItem); e.g. a count of 5 yields "最新吐槽(5)".
 */
package com.fenberen.ishang.discovery;

import com.fenberen.ishang.adapter.ListData;

/**
 * 热门详情页标题Item 数据
 */

public class HotDetailTitleData extends ListData {

    public String commentCount;

    @Override
    public byte getType() {
        return 18;
    }


    public HotDetailTitleData(long count) {
        commentCount = "最新吐槽(" + count + ")";
    }

    public void setCommentCount(long count) {
        commentCount = "最新吐槽(" + count + ")";
    }
}
