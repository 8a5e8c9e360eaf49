/*
 * Holds one catalog comment row plus the resource it belongs to. It also maps avatar choices
 * between server indexes and the built-in drawable ids in HeadUtil.headImages.
 */
package com.fenberen.ishang.discovery;

import com.telmerex.net.imusic.element.CatalogComment;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ListData;
import com.fenberen.ishang.util.HeadUtil;

/**
 * 评论Item 数据
 */
public class CommentItemData extends ListData {
    public CatalogComment comment;
    /** 被评论的资源，点赞时一并上传 */
    public long resId;
    public int resType;

    public CommentItemData(CatalogComment comment) {
        this.comment = comment;
    }

    @Override
    public byte getType() {
        // Same type value, 20, as CommentItem.
        return 20;
    }

    /**
     * 服务端存的头像序号 -> 内置头像资源id（HeadUtil.headImages）；序号为空或越界时用默认头像
     */
    public static int getIdbyIndex(Object index) {
        // Example: 2 maps to headImages[2]; null, a non-number, -1 or a value past the end gives
        // R.drawable.head.
        if (index instanceof Number) {
            int i = ((Number) index).intValue();
            if (i >= 0 && i < HeadUtil.headImages.length) {
                return (Integer) HeadUtil.headImages[i];
            }
        }
        return R.drawable.head;
    }

    /**
     * 内置头像资源id -> 发给服务端的序号；不是内置头像（如默认头像）时为null
     */
    public static Integer getIndexbyId(int id) {
        // Linear search that returns the first matching position, so it reverses getIdbyIndex for
        // ids in the table.
        for (int i = 0; i < HeadUtil.headImages.length; i++) {
            if ((Integer) HeadUtil.headImages[i] == id) {
                return i;
            }
        }
        return null;
    }
}
