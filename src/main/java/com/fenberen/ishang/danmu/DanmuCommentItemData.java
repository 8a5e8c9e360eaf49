package com.fenberen.ishang.danmu;

import com.telmerex.net.imusic.element.Comment;
import com.fenberen.ishang.adapter.ListData;

/**
 * 弹幕评论Item 数据
 */
public class DanmuCommentItemData extends ListData {
    public Comment comment;
    /** 本次浏览中是否已点赞，DanmuCommentItem 点赞成功后置为true */
    public boolean hasZan;

    public DanmuCommentItemData(Comment comment) {
        this.comment = comment;
    }

    @Override
    public byte getType() {
        // Must equal DanmuCommentItem.getType so this row gets that view.
        return 34;
    }
}
