/*
 * Has the same shape as ReplyCommentClickEvent, a comment id plus a user name, for a danmu
 * comment.
 */
package com.fenberen.ishang.event;

public class ReplyDanmuCommentClickEvent {
    public long commentId;
    public String commentUserName;

    public ReplyDanmuCommentClickEvent(long commentId, String commentUserName) {
        this.commentId = commentId;
        this.commentUserName = commentUserName;
    }
}
