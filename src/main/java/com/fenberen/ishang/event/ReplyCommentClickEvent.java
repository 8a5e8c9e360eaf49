/*
 * Carries the id and the user name of the comment whose reply was clicked.
 */
package com.fenberen.ishang.event;

public class ReplyCommentClickEvent {
    public long commentId;
    public String commentUserName;

    public ReplyCommentClickEvent(long commentId, String commentUserName) {
        this.commentId = commentId;
        this.commentUserName = commentUserName;
    }
}
