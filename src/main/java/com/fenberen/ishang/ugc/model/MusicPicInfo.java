/*
 * Music list entry that wraps a Ring with a selection flag; the name and picture getters return
 * null when the ring is null.
 */
package com.fenberen.ishang.ugc.model;

import android.text.TextUtils;

import com.telmerex.net.imusic.element.Ring;

/**
 * 配乐列表的一项：铃声及是否选中
 */
public class MusicPicInfo {
    private Ring ring;
    private boolean selected;

    public MusicPicInfo(Ring ring, boolean selected) {
        this.ring = ring;
        this.selected = selected;
    }

    public Ring getRing() {
        return ring;
    }

    public String getMusicName() {
        return ring == null ? null : ring.resName;
    }

    /**
     * 歌手图：先取 pic，没有时取默认小图；都没有返回 null
     */
    public String getPicUrl() {
        if (ring == null) {
            return null;
        }
        // An empty or null pic falls back to the ring's default small picture, which may itself be
        // null.
        return TextUtils.isEmpty(ring.pic) ? ring.getDefaultSmallPic() : ring.pic;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
