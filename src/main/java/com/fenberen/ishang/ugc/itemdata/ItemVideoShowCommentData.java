/*
 * Row model of type 61 that wraps a Comment, plus a local liked flag that starts false.
 */
package com.fenberen.ishang.ugc.itemdata;

import com.telmerex.net.imusic.element.Comment;
import com.fenberen.ishang.adapter.ListData;

/**
 * 视频页评论行（ItemVideoShowComment，类型61）
 */
public class ItemVideoShowCommentData extends ListData {
    public Comment comment;
    /** 本机是否已点赞，点赞成功后由评论行置为true */
    public boolean hasZan;

    public ItemVideoShowCommentData(Comment comment) {
        this.comment = comment;
    }

    @Override
    public byte getType() {
        return 61;
    }
}
